/* Replacement for the ni.ipmilib IPMI library (not the real one): the members SolsaTo calls. */
package ni.ipmilib.utils;

import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

/** A response: its completion code and the data after it. */
public class IpmiPayloadResponse {
    private final int completionCode;
    private final byte[] addData;

    public IpmiPayloadResponse(int completionCode, byte[] addData) {
        this.completionCode = completionCode;
        this.addData = addData;
    }

    public byte[] getAddData() {
        return addData;
    }

    public void verifySuccessfulCompletion() throws PluginOperationFailedException {
        if (completionCode != 0) {
            throw new PluginOperationFailedException(String.format("BMC answered completion code 0x%02X", completionCode));
        }
    }
}
