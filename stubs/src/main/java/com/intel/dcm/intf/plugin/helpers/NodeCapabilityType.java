/* Stand-in for the data center manager's plug-in API (not the real one): only the members SolsaTo uses. */
package com.intel.dcm.intf.plugin.helpers;

public enum NodeCapabilityType {
    INSTANT_POWER, THERMAL, OUTLET_THERMAL, AIRFLOW, MONITORING_SYSTEM_ON_STATUS, POWER_ON, SOFT_POWER_OFF,
    HARD_POWER_OFF, MONITORING_NODE_CPU_UTIL, MONITORING_NODE_DISK_IO, MONITORING_SENSOR,
    MONITORING_TEMP_HEALTH_SENSOR, FAN_SPEED_MONITORING, MONITORING_HEALTH_CAPABILITY
}
