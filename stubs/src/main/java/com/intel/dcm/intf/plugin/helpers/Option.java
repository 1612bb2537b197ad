/* Stand-in for the data center manager's plug-in API (not the real one): only the members SolsaTo uses. */
package com.intel.dcm.intf.plugin.helpers;

public class Option {
    public OptionType type;
    public String value;

    public Option(OptionType type, String value) {
        this.type = type;
        this.value = value;
    }
}
