/* Stand-in for the data center manager's plug-in API (not the real one): only the members SolsaTo uses. */
package com.intel.dcm.intf.plugin.helpers.pluginexceptions;

/* Unchecked: the plug-in throws it from methods that declare only PluginIllegalArgumentException. */
public class PluginUnsupportedOperationException extends RuntimeException {
    public PluginUnsupportedOperationException() {
    }

    public PluginUnsupportedOperationException(String message) {
        super(message);
    }
}
