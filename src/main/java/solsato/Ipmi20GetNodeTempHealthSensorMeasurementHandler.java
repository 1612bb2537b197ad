/*
 * Requests the node's temperature health sensor measurement and relays the outcome to the caller's
 * handler. Errors are logged with the BMC address before being forwarded.
 */
package solsato;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

public class Ipmi20GetNodeTempHealthSensorMeasurementHandler extends Ipmi20HandleBase {

    public Ipmi20GetNodeTempHealthSensorMeasurementHandler(NodeCommEventHandler nceh, SolsaToImpl node) {
        super(nceh, node);
    }

    @Override
    public int start() {
        node.ipmi.getMeasurement(NodeCapabilityType.MONITORING_TEMP_HEALTH_SENSOR, this);
        return 0;
    }

    @Override
    public int handleEvent(Object result, Throwable e) {
        // Unlike the general sensor handler, every exception type is forwarded as an error.
        if (e != null) {
            PluginLogger.error("Exception in Temp Health Sensor Measurement: " + node.bmcAddress + ", exception: "+ e.toString());
            externalEventHandler.handleEvent(null, e);
            return 0;
        }

        // A reply with neither result nor error is turned into an operation-failed error, so the
        // caller never sees an empty success.
        if (result == null) {
            externalEventHandler.handleEvent(null, new PluginOperationFailedException("invalid response data"));
            return 0;
        }
        
        externalEventHandler.handleEvent(result, null);
        return 0;
    }
}
