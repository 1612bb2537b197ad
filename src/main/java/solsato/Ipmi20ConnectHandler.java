/*
 * Connects a node's IPMI session, then probes for an HP SL chassis, in two asynchronous steps
 * routed by the phase field. On a successful connect, handleEvent marks the node connected and
 * queries the chassis type with itself as callback. On the reply, it sets the node type before
 * reporting success. Only a failed connect reaches the external handler as an error.
 */
package solsato;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import ni.ipmilib.utils.IpmiPayloadResponse;

public class Ipmi20ConnectHandler extends Ipmi20HandleBase {
	/* chassis type register values of the HP SL servers */
	public static final int HP_SL_6000_CHASSIS_TYPE = 6000;
	public static final int HP_SL_6500_CHASSIS_TYPE = 6500;

	protected ConnectPhase phase;

	public Ipmi20ConnectHandler(NodeCommEventHandler nceh, SolsaToImpl node) {
		super(nceh, node);
	}

	@Override
	public int start() {
		// handleEvent switches on phase, so it is set before connect can call back.
		phase = ConnectPhase.IPMI_CONNECTED;
		node.ipmi.connect(this);
		return 0;
	}

	@Override
	public int handleEvent(Object result, Throwable e) {
		switch (phase) {
		case IPMI_CONNECTED:
			if (e != null) {
				PluginLogger.error("[" + node.bmcAddress + "], connect exception: " + e.toString());
				externalEventHandler.handleEvent(null, e);
				break;
			}
			node.setConnected(true);

			/* probe the HP SL chassis type */
			phase = ConnectPhase.TRY_HP_SL_CONNECT;
			// A query that cannot be sent still reports success, with the type UNKNOWN.
			try {
				new HpSLSrvCommandExecutor(node.ipmi).getChassisType(this);
			} catch (Exception ee) {
				node.setType(IpmiPlatformType.UNKNOWN);
				externalEventHandler.handleEvent(true, null);
			}
			break;
		case TRY_HP_SL_CONNECT:
			// Stays UNKNOWN on an error, a failed completion, a parse failure or a chassis value
			// other than 6000 or 6500.
			IpmiPlatformType type = IpmiPlatformType.UNKNOWN;
			try {
				if (e == null) {
					IpmiPayloadResponse rsp = (IpmiPayloadResponse) result;
					rsp.verifySuccessfulCompletion();
					int chassisType = HpSLSrvCommandExecutor.parseResult(rsp.getAddData());
					if (chassisType == HP_SL_6000_CHASSIS_TYPE) {
						type = IpmiPlatformType.HP_SL_6000;
					} else if (chassisType == HP_SL_6500_CHASSIS_TYPE) {
						type = IpmiPlatformType.HP_SL_6500;
					}
				}
			} catch (Exception ee) {
				PluginLogger.trace("[" + node.bmcAddress + "], not an HP SL chassis: " + ee.getMessage());
			}
			node.setType(type);
			externalEventHandler.handleEvent(true, null);
			break;
		default:
			break;
		}
		return 0;
	}
}
