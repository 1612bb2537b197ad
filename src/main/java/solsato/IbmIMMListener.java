/*
 * Drives one SSH session to an IBM service processor as a phase machine: start() connects, and
 * each onResponse call reads the reply to the step just sent, sets the next phase and sends the
 * next command or the disconnect. With GET_IMM_INFO it runs "vpd imm", "portcontrol" and "ports"
 * to fill immSysInfo; with any other command it runs "readlog -a" to fill selEntries. The result
 * or error goes to the handler only from the DISCONNECT phase, after the session has been closed.
 */
package solsato;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import java.util.ArrayList;
import java.util.List;

import ni.ssh2lib.SSH2ResponseListener;
import ni.ssh2lib.SSH2TransmitCtx;

public class IbmIMMListener implements SSH2ResponseListener 
{
	private IBMIMMCommand immCommand;
	private String username;
	private String password;
	private String address;
	/**
	 * Cap on the SEL lines kept; the seven-argument constructor leaves it 0, which keeps no lines
	 * at all.
	 */
	private int maxNumber;
	GenericSSHCommand sshCommand;
	SolsaToImpl node;

	private SSHCommandPhase phase;
	/**
	 * First SSH error, held so it can be reported once the disconnect it triggered has answered.
	 */
	private Throwable exp;

	IbmIMMSysInfo immSysInfo = new IbmIMMSysInfo();
	List<String> selEntries = new ArrayList<String>();
	NodeCommEventHandler callerCallBack;

	public IbmIMMListener(String address, String username, String password, 
			IBMIMMCommand command, GenericSSHCommand sshCommand, NodeCommEventHandler context, SolsaToImpl node)
	{
		this(address, username, password, command, 0, sshCommand, context, node);
	}

	public IbmIMMListener(String address, String username, String password, IBMIMMCommand command, int maxNumber,
			GenericSSHCommand sshCommand, NodeCommEventHandler context, SolsaToImpl node)
	{
		this.address = address;
		this.username = username;
		this.password = password;
		this.immCommand = command;
		this.maxNumber = maxNumber;
		this.sshCommand = sshCommand;
		this.callerCallBack = context;
		this.node = node;
	}

	public void onResponse(String response, SSH2TransmitCtx ctx) 
	{
		// The handler is taken from ctx.userObj on each reply, not from callerCallBack, and every
		// later command passes it on again.
		NodeCommEventHandler nceh = (NodeCommEventHandler) ctx.userObj;
		try
		{
		if (ctx.error != null)
		{
			// An error before DISCONNECT first closes the session and reports later; an error
			// during the disconnect reports at once, preferring the saved first error's message.
			if (this.phase != SSHCommandPhase.DISCONNECT)
			{
				exp = ctx.error;
				this.phase = SSHCommandPhase.DISCONNECT;
				sshCommand.asynDisconnect(this, nceh);
			}
			else
			{
				nceh.handleEvent(null, new PluginCommunicationException(exp != null ? exp.getMessage() : ctx.error.getMessage()));
			}
			return ;
		}
		switch (this.phase)
		{
		case CONNECT:
			this.phase = SSHCommandPhase.CMD_EXECUTE;
			if (immCommand == IBMIMMCommand.GET_IMM_INFO)
				sshCommand.executeCommand("vpd imm", this, nceh);
			else
				sshCommand.executeCommand("readlog -a", this, nceh);
			break;
		case CMD_EXECUTE:
			if (immCommand == IBMIMMCommand.GET_IMM_INFO)
			{
				// IMM2 is tested first because any reply containing "IMM2" also contains "IMM"; a
				// reply with neither leaves immVersion null.
				if (response.contains("IMM2"))
					immSysInfo.immVersion = "IMM2";
				else if (response.contains("IMM"))
					immSysInfo.immVersion = "IMM";
				this.phase = SSHCommandPhase.CMD_EXECUTE_2;
				sshCommand.executeCommand("portcontrol", this, nceh);
			}
			else
			{
				for (String line : response.split("\r?\n"))
				{
					// Blank lines are skipped and at most maxNumber trimmed lines kept: with
					// maxNumber 2 and the lines "1 I ...", "", "2 E ...", "3 I ...", the list
					// holds the first two log lines.
					if (line.trim().length() > 0 && selEntries.size() < maxNumber)
						selEntries.add(line.trim());
				}
				this.phase = SSHCommandPhase.DISCONNECT;
				sshCommand.asynDisconnect(this, nceh);
			}
			break;
		case CMD_EXECUTE_2:
			// httpEnabled is true only when the value after "https :" reads on, in any case.
			immSysInfo.httpEnabled = ILOMListener.getResult(response, "https :").equalsIgnoreCase("on");
			this.phase = SSHCommandPhase.CMD_EXECUTE_3;
			sshCommand.executeCommand("ports", this, nceh);
			break;
		case CMD_EXECUTE_3:
			// The port comes from the "https :" line when httpEnabled is set, else from "http :";
			// a value that is not a number throws and the catch below reports it.
			immSysInfo.consolePort = Integer.parseInt(ILOMListener.getResult(response, immSysInfo.httpEnabled ? "https :" : "http :"));
			this.phase = SSHCommandPhase.DISCONNECT;
			sshCommand.asynDisconnect(this, nceh);
			break;
		case DISCONNECT:
			// Reached through the reply to asynDisconnect, which also follows an earlier error.
			if (exp != null)
			{
				nceh.handleEvent(null, new PluginOperationFailedException(exp.getMessage()));
			}
			else if (immCommand == IBMIMMCommand.GET_IMM_INFO)
			{
				if (immSysInfo.immVersion != null)
				{
					node.immVersion = immSysInfo.immVersion;
					// immVersion is only ever "IMM" or "IMM2" here, so valueOf needs ImmType
					// constants with those names.
					node.immType = ImmType.valueOf(immSysInfo.immVersion);
				}
				nceh.handleEvent(immSysInfo, null);
			}
			else
			{
				nceh.handleEvent(selEntries.toArray(new String[0]), null);
			}
			break;
		default:
			break;
		}
		}
		catch(Exception e)
		{
			// Without a handler the failure can only be logged.
			if (nceh != null)
				nceh.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
			else
				PluginLogger.error(e.getMessage());
		}
	}

	public void start()
	{
		// The phase is set before connecting so the first reply is read as CONNECT.
		this.phase = SSHCommandPhase.CONNECT;
		try {
			sshCommand.setPrompt("system> ");
			// getPort gives a String; a non-numeric port throws NumberFormatException, reported to
			// callerCallBack as a communication failure.
			sshCommand.asynConnect(address, Integer.parseInt(sshCommand.getPort()), username, password, this, callerCallBack);
		} catch (Exception e) {
			callerCallBack.handleEvent(null, new PluginCommunicationException(e.getMessage()));
		}
	}
}
