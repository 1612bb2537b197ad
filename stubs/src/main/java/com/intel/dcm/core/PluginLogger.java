/* Stand-in for the data center manager's plug-in API (not the real one): only the members SolsaTo uses. */
package com.intel.dcm.core;

/* The manager's log: here, standard error. */
public class PluginLogger {
    public static void error(String message) {
        System.err.println("ERROR " + message);
    }

    public static void trace(String message) {
        System.err.println("TRACE " + message);
    }
}
