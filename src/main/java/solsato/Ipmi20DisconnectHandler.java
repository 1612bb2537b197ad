/*
 * Closes the node's IPMI session; any reply, success or error, marks the node disconnected before
 * being forwarded unchanged to the external handler.
 */
package solsato;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

public class Ipmi20DisconnectHandler extends Ipmi20HandleBase {

	public Ipmi20DisconnectHandler(NodeCommEventHandler nceh, SolsaToImpl node) {
		super(nceh, node);
	}

	@Override
	public int start() {
		node.ipmi.disconnect(this);
		return 0;
	}

	@Override
	public int handleEvent(Object result, Throwable e) {
		node.setConnected(false);
		externalEventHandler.handleEvent(result, e);
		return 0;
	}
}
