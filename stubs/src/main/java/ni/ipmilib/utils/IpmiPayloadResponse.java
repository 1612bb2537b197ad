/* Replacement for the ni.ipmilib IPMI library (not the real one): the members SolsaTo calls. */
package ni.ipmilib.utils;

import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

public class IpmiPayloadResponse {
    public byte[] getAddData() {
        throw new UnsupportedOperationException("ni.ipmilib is not replaced yet");
    }

    public void verifySuccessfulCompletion() throws PluginOperationFailedException {
        throw new UnsupportedOperationException("ni.ipmilib is not replaced yet");
    }
}
