/*
 * Works out which monitoring and power capabilities a node supports and reports the final set to
 * the caller's handler. start() adds the fixed capabilities and probes local sensor support. It
 * then asks the node for its IPMI capabilities. Each reply re-enters handleEvent, where the phase
 * field picks the next step: first the reported capabilities, then an instant power probe, then
 * the thermal and inband checks. Only the last step reports the finished set. The same nodeCaps
 * object is filled across these calls and is what gets handed back.
 */
package solsato;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.SensorConfig;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;

public class Ipmi20GetNodeCapabilitiesHandler extends Ipmi20HandleBase {

	/* final node capability set */
	NodeCapabilities nodeCaps;
	/**
	 * Holds the step whose reply handleEvent expects next. It is always assigned before the
	 * matching request is sent.
	 */
	GetCapabilitiesPhase phase;

	public Ipmi20GetNodeCapabilitiesHandler(NodeCommEventHandler nceh, SolsaToImpl node, NodeCapabilities nodeCaps) {
		super(nceh, node);
		this.nodeCaps = nodeCaps;
	}

	/**
	 * Adds the capabilities that need no query, then starts the async chain. It returns 0 right
	 * away; the result arrives later through the handler.
	 */
	@Override
	public int start() {
		/* standard ipmi capabilities available to all. */
		
		/* power control is not offered at user privilege */
		if (!Ipmi20Config.userPrivilege) {
			// Power control is only offered when the plugin does not run at user privilege.
			nodeCaps.addCapability(NodeCapabilityType.POWER_ON);
			nodeCaps.addCapability(NodeCapabilityType.SOFT_POWER_OFF);
			nodeCaps.addCapability(NodeCapabilityType.HARD_POWER_OFF);
		}
		
		nodeCaps.addCapability(NodeCapabilityType.MONITORING_SYSTEM_ON_STATUS);
		
		// These two platform types are assumed to support instant power without probing. Other
		// types get it only if the probe in GetPower succeeds.
		if (node.getType() == IpmiPlatformType.HP_SL_6000 || node.getType() == IpmiPlatformType.HP_SL_6500) {
			nodeCaps.addCapability(NodeCapabilityType.INSTANT_POWER);
		}

		/* detect if sensor is available */
		try {
			// Fetches the sensor configuration list for this model, manufacturer and product. The
			// sensor presence check on the next line needs it.
			SensorConfig[] configList = node.ipmi.getSensorConfigList("com.intel.dcm.plugin.SolsaTo", node.getModel(), node.ipmi.getManufacturerId(), node.ipmi.getProductId());
			if (node.ipmi.isSensorExisting(NodeCapabilityType.MONITORING_SENSOR, configList)){
				nodeCaps.addCapability(NodeCapabilityType.MONITORING_SENSOR);
			}
			if (node.ipmi.initTempHealthMonitor()) {
				nodeCaps.addCapability(NodeCapabilityType.MONITORING_TEMP_HEALTH_SENSOR);
			}
			
			if(node.ipmi.initFanFailureMonitor()) {
				nodeCaps.addCapability(NodeCapabilityType.FAN_SPEED_MONITORING);
			}

			if(node.ipmi.initComponentHealthMonitor(node.getModel())) {
				nodeCaps.addCapability(NodeCapabilityType.MONITORING_HEALTH_CAPABILITY);
			}			
		} catch (Exception ee) {
			// Any failure during sensor detection is only traced, not reported. Capabilities found
			// before the failure stay in the set, and the flow still goes on to the IPMI query.
			PluginLogger.trace("Detect sensor failed with exception: " +
					ee.getMessage());
		}

		/* 
		 * Check whether node supports the OEM specific capabilities:
		 * outlet temperature, airflow, instant power consumption
		 */
		phase = GetCapabilitiesPhase.GetIpmiCaps;
		// Its reply comes back into handleEvent with phase GetIpmiCaps.
		node.ipmi.getNodeCapabilities(this);
		
		return 0;
	}

	/**
	 * Drives the two-step reply chain. Any unexpected exception in either step is caught at the
	 * bottom and reported as a failure.
	 */
	@Override
	public int handleEvent(Object result, Throwable e) {
		try {
			switch (phase) {
			case GetIpmiCaps:
				// A failed capability query ends the operation; the caller gets the error and no
				// capability set.
				if (e != null) {
					/* fail to query node capabilities */
					PluginLogger.error("[" + node.bmcAddress + "]" + ", get IPMI capabilities exception: " + e.toString());
					externalEventHandler.handleEvent(null, e);
					break;
				}
				// The phase moves ahead before the power request below, so its reply is handled by
				// the GetPower case.
				phase = GetCapabilitiesPhase.GetPower;
				
				// Only outlet thermal and airflow are copied from the node's reported
				// capabilities; anything else it reports is ignored here.
				if(((NodeCapabilities) result).isCapabilitySupported(NodeCapabilityType.OUTLET_THERMAL)){
					nodeCaps.addCapability(NodeCapabilityType.OUTLET_THERMAL);
				}
				
				if(((NodeCapabilities) result).isCapabilitySupported(NodeCapabilityType.AIRFLOW)){
					nodeCaps.addCapability(NodeCapabilityType.AIRFLOW);
				}
				// This measurement is a probe: success or failure decides whether instant power is
				// listed.
				node.ipmi.getMeasurement(NodeCapabilityType.INSTANT_POWER,this);
				break;
			case GetPower:
				// Only a communication failure aborts. Any other exception just means instant
				// power is unsupported, and processing falls through to the thermal check.
				if (e == null) {// no exception indicate oem capability supported
					nodeCaps.addCapability(NodeCapabilityType.INSTANT_POWER);
				}
				else if (e instanceof PluginCommunicationException) {
					PluginLogger.error("[" + node.bmcAddress + "]" + ", get IPMI power capability exception: " + e.toString());
					externalEventHandler.handleEvent(null, e);
					break;
				}

				// This presence check takes no sensor config list, unlike the one in start().
				if (node.ipmi.isSensorExisting(NodeCapabilityType.THERMAL)) {
					nodeCaps.addCapability(NodeCapabilityType.THERMAL);
				}
				
				/* if ipmi support oem/media capabilities, set it */
				
				node.nodeCaps.addCapabilities(nodeCaps);

				/* if media capability in in-band is supported, try to check it */
				nodeCaps.removeCapability(NodeCapabilityType.MONITORING_NODE_CPU_UTIL);
				// These two entries are dropped after the merge into node.nodeCaps, so the
				// reported set has them only if the inband query below returns them.
				nodeCaps.removeCapability(NodeCapabilityType.MONITORING_NODE_DISK_IO);
				// The inband query runs only when address, user, password and OS type are all
				// non-empty.
				if (node.inbandAddress.length() > 0 && node.inbandUser.length() > 0
						&& node.inbandPassword.length() > 0 && node.inbandOsType.length() > 0) {
					nodeCaps.addCapabilities(node.inbandCommand.getNodeCapabilities());
				}

				// This is the single success report of the whole chain.
				externalEventHandler.handleEvent(nodeCaps, null);
			}
		} catch (Exception ee) {
			// A cast failure on the result or an exception from a later call ends up here and is
			// reported as a failure.
			PluginLogger.error("[" + node.bmcAddress + "]" + ", get IPMI capabilities exception: " + ee.toString());
			externalEventHandler.handleEvent(null, ee);
		}

		return 0;
	}

}
