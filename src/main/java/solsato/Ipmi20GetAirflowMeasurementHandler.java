/*
 * Asks the node's IPMI link for an airflow measurement with this handler as callback and forwards
 * the reply to the external handler.
 */
package solsato;

import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

public class Ipmi20GetAirflowMeasurementHandler extends Ipmi20HandleBase {
	
	public Ipmi20GetAirflowMeasurementHandler(NodeCommEventHandler nceh, SolsaToImpl node) {
		super(nceh, node);
	}

	@Override
	public int start() {
		
		node.ipmi.getMeasurement(NodeCapabilityType.AIRFLOW, this);
		return 0;
	}

	@Override
	public int handleEvent(Object result, Throwable e) {
		// An error is forwarded with a null result, dropping whatever result came with it.
		if (e != null) {
			externalEventHandler.handleEvent(null, e);
			return 0;
		}
		
		externalEventHandler.handleEvent(result, e);

		return 0;
	}
}
