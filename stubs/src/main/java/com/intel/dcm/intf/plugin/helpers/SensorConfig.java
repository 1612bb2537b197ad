/* Stand-in for the data center manager's plug-in API (not the real one): only the members SolsaTo uses. */
package com.intel.dcm.intf.plugin.helpers;

/** One sensor of the node: what its record says and, once read, its reading and threshold state. */
public class SensorConfig {
    public int number;
    public String name;
    public int sensorType;
    public int entityId;
    public String unit;
    public Double lowerCritical;
    public Double upperCritical;
    public Double reading;
    public String state;
}
