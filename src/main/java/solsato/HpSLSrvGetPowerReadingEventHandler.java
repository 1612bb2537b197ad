/*
 * Reads instantaneous power from an HP SL node as a small state machine. start chooses the first
 * request by platform type, and handleEvent, the callback for every request this object sends,
 * checks the reply and either issues the next request or reports to the external handler. An
 * HP_SL_6500 needs one power query; an HP_SL_6000 first asks for its bay number and then for that
 * bay's power. Every failure reaches the external handler as a null result with the exception.
 */
package solsato;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.InstantaneousPowerData;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.ipmilib.utils.IpmiPayloadResponse;

public class HpSLSrvGetPowerReadingEventHandler extends Ipmi20HandleBase
{
	InstantaneousPowerData powerData;
	/**
	 * Set before each request is sent, because handleEvent relies on it to interpret the matching
	 * reply.
	 */
	GetPowerPhase curPhase;
	HpSLSrvCommandExecutor commandExecutor;
	
	public HpSLSrvGetPowerReadingEventHandler(NodeCommEventHandler nceh,
			SolsaToImpl node) {
		super(nceh, node);
		commandExecutor = new HpSLSrvCommandExecutor(node.ipmi);
	}
	
	@Override
	public int handleEvent(Object result, Throwable e) {
		
		if( e != null )
		{
			PluginLogger.error( "[" + node.bmcAddress +"], exception: " + e.toString() );
			externalEventHandler.handleEvent(null, e);
			return 0;
		}
		
		if( result == null )
		{
			externalEventHandler.handleEvent(null, 
				new PluginOperationFailedException("invalid response data" ));
			return 0;
		}

		IpmiPayloadResponse rspMsg = (IpmiPayloadResponse)result;
		try
		{
			rspMsg.verifySuccessfulCompletion();
		}
		catch ( PluginOperationFailedException pe )
		{
			externalEventHandler.handleEvent(null, pe);
			return 0;
		}
		
		byte[] data = rspMsg.getAddData();
		switch( curPhase )
		{
		case PHASE_GET_BAY_LOCATION: {
				// The single reply byte is the bay number passed to getBayPowerReading.
				if( data.length != 1 )
				{
					externalEventHandler.handleEvent(null,
						new PluginOperationFailedException(
							"Invalid response message length" + data.length));
					return 0;
				}
				curPhase = GetPowerPhase.PHASE_GET_POWER;
				try {
					commandExecutor.getBayPowerReading(data[0], this);
				} catch( Exception ee ) {
					externalEventHandler.handleEvent(null, ee);
					return 0;
				}
			}
			break;
		case PHASE_GET_POWER: {
				try {
					// Shorter replies are reported as failures before parseResult checks the
					// checksum and decodes the value.
					if( data.length < 3 )
					{
						throw new PluginOperationFailedException(
							"Invalid response message length" + data.length);
					}
					powerData.data = HpSLSrvCommandExecutor.parseResult( data );
					externalEventHandler.handleEvent( powerData, null);
				} catch( PluginOperationFailedException ex ) {
					externalEventHandler.handleEvent(null, ex);
					return 0;
				}
			}
			break;
		default:
			break;
		}
		return 0;
	}

	@Override
	public int start() {
		try
		{
			// A new result object for each run, filled in by the PHASE_GET_POWER branch.
			powerData = new InstantaneousPowerData();
			
			if( node.getType() == IpmiPlatformType.HP_SL_6500 )
			{
				curPhase = GetPowerPhase.PHASE_GET_POWER;
				commandExecutor.get6500PowerReading(this);
			}
			else if( node.getType() == IpmiPlatformType.HP_SL_6000 )
			{
				curPhase = GetPowerPhase.PHASE_GET_BAY_LOCATION;
				commandExecutor.getBayLocation(this);
			}
			else throw new PluginIllegalArgumentException( "Chassis Type unknown!" );
		}
		catch( Exception e )
		{
			externalEventHandler.handleEvent(null, e);
		}
		return 0;
	}
}
