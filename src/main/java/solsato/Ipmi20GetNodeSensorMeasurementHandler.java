/*
 * Requests the node's sensor measurement and relays the outcome to the caller's handler, mapping
 * failures to distinct callback shapes.
 */
package solsato;

import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

public class Ipmi20GetNodeSensorMeasurementHandler extends Ipmi20HandleBase {

    public Ipmi20GetNodeSensorMeasurementHandler(NodeCommEventHandler nceh, SolsaToImpl node) {
        super(nceh, node);
    }

    @Override
    public int start() {
        node.ipmi.getMeasurement(NodeCapabilityType.MONITORING_SENSOR, this);
        return 0;
    }

    @Override
    public int handleEvent(Object result, Throwable e) {
        if (e != null) {
            // An operation failure is reported as null result and null error, which reads as no
            // data rather than an error. Other exceptions are forwarded unchanged.
            if (e instanceof PluginOperationFailedException) {
                externalEventHandler.handleEvent(null, null);
            } else {
                externalEventHandler.handleEvent(null, e);
            }
            return 0;
        }

        // A reply with neither result nor error is turned into an operation-failed error, so the
        // caller never gets an empty success.
        if (result == null) {
            externalEventHandler.handleEvent(null, new PluginOperationFailedException("invalid response data"));
            return 0;
        }

	externalEventHandler.handleEvent(result, null);

        return 0;
    }
}
