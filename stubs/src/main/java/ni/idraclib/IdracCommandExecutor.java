/* Replacement for the ni.idraclib iDRAC helper (not the real one): the members SolsaTo calls. */
package ni.idraclib;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;

import ni.ipmilib.AsyncIpmiInterface;

public class IdracCommandExecutor {
    public IdracCommandExecutor(AsyncIpmiInterface ipmi, String address) {
    }

    public void getMngConsoleURL(byte setSelector, NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        throw new UnsupportedOperationException("ni.idraclib is not replaced yet");
    }

    public void getImcInfo(NodeCommEventHandler nceh) {
        throw new UnsupportedOperationException("ni.idraclib is not replaced yet");
    }
}
