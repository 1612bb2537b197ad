/* Replacement for the ni.ipmilib IPMI library (not the real one): the members SolsaTo calls. */
package ni.ipmilib.utils;

import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

public class IpmiPayloadRequest {
    public static IpmiPayloadRequest genCommand(byte rsAddr, byte rsLun, byte netFn, byte rqAddr, byte rqLun, byte cmd,
            byte[] data) throws PluginOperationFailedException {
        throw new UnsupportedOperationException("ni.ipmilib is not replaced yet");
    }

    public static IpmiPayloadRequest commandSendMessage(IpmiPayloadRequest request, byte channel)
            throws PluginOperationFailedException {
        throw new UnsupportedOperationException("ni.ipmilib is not replaced yet");
    }
}
