/* Stand-in for the data center manager's plug-in API (not the real one): only the members SolsaTo uses. */
package com.intel.dcm.intf.plugin.helpers;

public enum InbandOSType {
    UNKNOW("Unknown"), WINDOWS("Windows"), LINUX("Linux"), XEN("Xen"), ESX("ESX");

    private final String value;

    InbandOSType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
