/*
 * Gets the management firmware type and console URL over SSH for models whose name carries one of
 * two vendor markers. start() picks the SSH query from the model string and records which reply
 * shape to expect. handleEvent then casts the single reply, fills a fresh NodeSysInfo and reports
 * it. Models matching neither marker are answered right away with null result and null error.
 */
package solsato;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;

public class Ipmi20GetNodeSysInfoBhHandler extends Ipmi20HandleBase {
	protected NodeSysInfo nodeSysInfo;
	protected GetNodeSysInfoBhPhase phase;

	public Ipmi20GetNodeSysInfoBhHandler(NodeCommEventHandler nceh, SolsaToImpl node) {
		super(nceh, node);
	}
	
	@Override
	public int start() {
		nodeSysInfo = new NodeSysInfo();
		String model = node.getModel();
		// The model is checked for the first marker before the second, so a name containing both
		// takes the first path.
		if ((model != null) && model.contains("IBM")) {
			phase = GetNodeSysInfoBhPhase.GET_IMM_VERSION;
			GenericSSHCommand immSSHCommand = new GenericSSHCommand();
			immSSHCommand.getIMMSysInfo(node.bmcAddress, node.bmcUser, node.bmcPassword, this, node);
		} else if (model != null && (model.contains("ILOM") || model.contains("ORACLE"))){
			phase = GetNodeSysInfoBhPhase.GET_ILOM_INFO;
			GenericSSHCommand iLomSSHCommand = new GenericSSHCommand();
			iLomSSHCommand.getILOMSysInfo(node.bmcAddress,node.bmcUser,node.bmcPassword, this);
			} else {
			// No SSH query is made here; the caller gets an empty, error-free reply.
			externalEventHandler.handleEvent(null, null);
		}
		return 0;
	}

	@Override
	public int handleEvent(Object result, Throwable e) {
		if (e != null) {
			externalEventHandler.handleEvent(null, e);
			return 0;
		}

		try {
			switch (phase) {
			case GET_IMM_VERSION:
				IbmIMMSysInfo info = (IbmIMMSysInfo)result;
				nodeSysInfo.mngFirmwareType = info.immVersion;
				// The console URL is built only when the reported version equals "IMM2", ignoring
				// case. For other versions only the firmware type is set.
				if (nodeSysInfo.mngFirmwareType != null && info.immVersion.equalsIgnoreCase("IMM2")) {
					if (info.httpEnabled) {
						nodeSysInfo.mngConsoleURL = "https://";
					} else {
						nodeSysInfo.mngConsoleURL = "http://";
					}
					nodeSysInfo.mngConsoleURL = nodeSysInfo.mngConsoleURL + node.bmcAddress + ":" + info.consolePort;
				}
				break;
			case GET_ILOM_INFO:
				ILOMSysInfo iLomInfo = (ILOMSysInfo)result;
				nodeSysInfo.mngFirmwareType = "ILOM";
				if (iLomInfo.httpEnabled) {
					nodeSysInfo.mngConsoleURL = "https://";
				} else {
					nodeSysInfo.mngConsoleURL = "http://";
				}
				nodeSysInfo.mngConsoleURL = nodeSysInfo.mngConsoleURL + node.bmcAddress +":"+ iLomInfo.consolePort;
				break;
			}
			// Reached after either case. A result of the wrong type throws ClassCastException,
			// which the catch below reports.
			externalEventHandler.handleEvent(nodeSysInfo, null);
		} catch (Exception ee) {
			PluginLogger.error("Get node system info failed with exception: " +
					ee.getMessage());
			externalEventHandler.handleEvent(null, ee);
		}

		return 0;
	}

}
