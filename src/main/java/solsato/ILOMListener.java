/*
 * Runs the SSH dialogue that probes a node for ILOM and reads its web console settings, as a state
 * machine driven by onResponse. start connects, and each reply moves phase on: first the system
 * description check, then the HTTP service query and, when secure redirect is enabled, the HTTPS
 * service query, then the disconnect. The reply to that disconnect delivers an ILOMSysInfo or the
 * stored error to the NodeCommEventHandler carried in each call's context.
 */
package solsato;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.ssh2lib.SSH2ResponseListener;
import ni.ssh2lib.SSH2TransmitCtx;

public class ILOMListener implements SSH2ResponseListener 
{
	private ILOMCommand ilomCommand;
	private String username;
	private String password;
	private String address;
	GenericSSHCommand sshCommand;
	
	/**
	 * onResponse reads this to tell what a reply answers, so it is always set before the matching
	 * asynchronous call.
	 */
	private SSHCommandPhase phase;
	/**
	 * Error kept across the disconnect so it can be reported once the session is closed.
	 */
	private Throwable exp;

	/**
	 * These defaults are reported unless the HTTP or HTTPS output overrides them.
	 */
	int consolePort =443;
	boolean httpsEnabled = true;
	NodeCommEventHandler callerCallBack;
	public static final String NEWLINE = "\r\n";	

	public ILOMListener(String address, String username, String password, 
			ILOMCommand command, GenericSSHCommand sshCommand, NodeCommEventHandler context)
	{
		this.address = address;
		this.username = username;
		this.password = password;
		this.ilomCommand = command;
		this.callerCallBack = context;
		this.sshCommand = sshCommand;
		
	}
	public void onResponse(String response, SSH2TransmitCtx ctx) 
	{
		
		// The handler given to start travels as the context of every call and comes back here.
		NodeCommEventHandler nceh = (NodeCommEventHandler) ctx.userObj;
		
		try
		{
		
		if (ctx.error != null)
		{
			// On the first error, remember it and close the session; the reply to that disconnect
			// reports it.
			if (this.phase != SSHCommandPhase.DISCONNECT)
			{
				exp = ctx.error;
				this.phase = SSHCommandPhase.DISCONNECT;
				sshCommand.asynDisconnect(this, nceh);
				return ;
				
			}
			else
			{
				if (nceh != null)
				{
					if (exp != null)
					{
						// This class's own failures pass through as they are; other errors are
						// wrapped as communication failures.
						if (exp instanceof PluginOperationFailedException)
						{
							nceh.handleEvent(null, exp);	

						}
						else
							nceh.handleEvent(null, new PluginCommunicationException(exp.getMessage()));	
	
					}
					else
						nceh.handleEvent(null, new PluginCommunicationException(ctx.error.getMessage()));	
				}
				else
				{
					if (exp != null)
						PluginLogger.error(exp.getMessage());
					else
						PluginLogger.error(ctx.error.getMessage());
				}
			}
				
			return ;	
		}
		switch (this.phase)
		{
		case CONNECT:
			this.phase = SSHCommandPhase.CMD_EXECUTE;
			if (this.ilomCommand == ILOMCommand.GET_ILOM_INFO)
			{
				sshCommand.executeCommand("show /SP system_description", this, nceh);
			}
			break;
		case CMD_EXECUTE:
			if (ilomCommand == ILOMCommand.GET_ILOM_INFO)
			{
				if(response.contains("ILOM"))
				{
					this.phase = SSHCommandPhase.CMD_EXECUTE_2;
					sshCommand.executeCommand("show /SP/services/http ", this, nceh);		
				}
				else
				{
					exp = new PluginOperationFailedException("The target node is not an ILOM server!");
					this.phase = SSHCommandPhase.DISCONNECT;
					sshCommand.asynDisconnect(this, nceh);		
				}
			}
			break;
		case CMD_EXECUTE_2:
			if (ilomCommand == ILOMCommand.GET_ILOM_INFO)
			{
				// If the line is missing, the result is empty and counts as not enabled.
				String result = getResult(response, "secureredirect =");
				if (result.equalsIgnoreCase("enabled"))
				{
					this.httpsEnabled = true;
					this.phase = SSHCommandPhase.CMD_EXECUTE_3;
					sshCommand.executeCommand("show SP/services/https", this, nceh);
				}
				else
				{
					this.httpsEnabled = false;
					String port = getResult(response, "port =");
					// A missing or non-numeric port makes parseInt throw, and the outer catch
					// reports that as PluginOperationFailedException.
					this.consolePort = Integer.parseInt(port);
					this.phase = SSHCommandPhase.DISCONNECT;
					sshCommand.asynDisconnect(this, nceh);	
				}
			}			
			break;
		case CMD_EXECUTE_3:
			if (ilomCommand == ILOMCommand.GET_ILOM_INFO)
			{
				String port = getResult(response, "port =");
				this.consolePort = Integer.parseInt(port);
			}
			this.phase = SSHCommandPhase.DISCONNECT;
			sshCommand.asynDisconnect(this, nceh);
			break;
		case DISCONNECT:
			if (ilomCommand == ILOMCommand.GET_ILOM_INFO)
			{
				if( exp != null )
				{
					nceh.handleEvent(null, new PluginOperationFailedException( exp.getMessage() ));
					break;
				}
				if (nceh != null)
				{
					ILOMSysInfo iLomSysInfo = new ILOMSysInfo();
					iLomSysInfo.httpEnabled = this.httpsEnabled;
					iLomSysInfo.consolePort = this.consolePort;
					nceh.handleEvent(iLomSysInfo, null);
				}
			}
			break;
		default:
			break;
		}
		}
		catch(Exception e)
		{
			if (nceh != null)
				nceh.handleEvent(null, new PluginOperationFailedException(e.getMessage()));	
			else
				PluginLogger.error(e.getMessage());
		}
		
	}
	
	public static String getResult(String base, String compare)
	{
		
		// Example: base "secureredirect = enabled" followed by CR LF, with compare "secureredirect
		// =", finds CR at 24, takes characters 16 to 24 and trims them to "enabled". Without a
		// following CR the result is empty.
		String result = "";
		
		if (base == null || !base.contains(compare))
			return result;
		
		int index = base.indexOf(compare);
		String temp = base.substring(index);
		
		index = temp.indexOf("\r");
		if (index > compare.length())
			result = temp.substring(compare.length(), index);
		result = result.trim();
		return result;
	}
    
	public void start()
	{
		// Set before connecting so the connect reply is read as CONNECT; the session then expects
		// "-> " as its prompt.
		this.phase = SSHCommandPhase.CONNECT;
		try {
			sshCommand.setPrompt("-> ");
			sshCommand.asynConnect(address, Integer.parseInt(sshCommand.getPort()), username, password, this, callerCallBack);
		} catch (Exception e) {
			callerCallBack.handleEvent(null, new PluginCommunicationException(e.getMessage()));	
		}
	}}
