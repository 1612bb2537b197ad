/* Stand-in for the data center manager's plug-in API (not the real one): only the members SolsaTo uses. */
package com.intel.dcm.intf.plugin.helpers.pluginexceptions;

public class PluginIllegalArgumentException extends Exception {
    public PluginIllegalArgumentException() {
    }

    public PluginIllegalArgumentException(String message) {
        super(message);
    }
}
