/* Replacement for the ni.idraclib iDRAC helper (not the real one): Dell OEM requests through ni.ipmilib. */
package ni.idraclib;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;

import ni.ipmilib.AsyncIpmiInterface;
import ni.ipmilib.utils.IpmiPayloadRequest;
import ni.ipmilib.utils.IpmiPayloadResponse;

public class IdracCommandExecutor {
    private final AsyncIpmiInterface ipmi;

    public IdracCommandExecutor(AsyncIpmiInterface ipmi, String address) {
        this.ipmi = ipmi;
    }

    /** Parameter 0xDE of Get System Info Parameters: one block of the console URL. */
    public void getMngConsoleURL(byte setSelector, NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException("The parameter is illegal!");
        }
        getSystemInfoParameter(0xDE, setSelector, nceh);
    }

    /** Parameter 0xDD, set 2: the IMC information, its last byte naming the iDRAC. */
    public void getImcInfo(NodeCommEventHandler nceh) {
        getSystemInfoParameter(0xDD, 2, nceh);
    }

    /** The handler gets the response, or an exception where the BMC refused (e.g. parameter not supported). */
    private void getSystemInfoParameter(int parameter, int setSelector, NodeCommEventHandler nceh) {
        IpmiPayloadRequest request = IpmiPayloadRequest.genCommand((byte) 0x20, (byte) 0, (byte) 0x06, (byte) 0x81,
                (byte) 0, (byte) 0x59, new byte[] {0, (byte) parameter, (byte) setSelector, 0});
        ipmi.sendRequestGetResponse(request, (result, e) -> {
            try {
                if (e == null) {
                    ((IpmiPayloadResponse) result).verifySuccessfulCompletion();
                }
            } catch (Exception failure) {
                e = failure;
            }
            return e == null ? nceh.handleEvent(result, null) : nceh.handleEvent(null, e);
        });
    }
}
