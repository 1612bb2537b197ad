/* Replacement for the ni.inband in-band OS library (not the real one): the members SolsaTo calls. */
package ni.inband;

import com.intel.dcm.intf.plugin.helpers.InbandOSType;

public class InbandCommandInstance {
    public static InbandCommand createInstance(InbandOSType osType, String address, String user, String password) {
        return new InbandCommand(osType, address, user, password);
    }
}
