/*
 * Wraps one SSH session taken from a shared static SSH2Instance and drives it asynchronously:
 * callers connect, execute commands and disconnect, and each reply goes to an SSH2ResponseListener
 * together with a NodeCommEventHandler context. The public get methods build an IbmIMMListener or
 * ILOMListener bound to this object and start it. That listener then calls back into the protected
 * connect, execute and disconnect methods step by step and reports its result to the context.
 */
package solsato;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import java.io.IOException;

import ni.ssh2lib.SSH2Impl;
import ni.ssh2lib.SSH2Instance;
import ni.ssh2lib.SSH2ResponseListener;

public class GenericSSHCommand 
{
	/**
	 * Shared by every instance; each constructor asks it for a fresh session.
	 */
	protected static SSH2Instance ssh2 = new SSH2Instance();

	protected SSH2Impl session;
	/**
	 * In seconds; asynConnect multiplies it by 1000 before handing it to the session, while
	 * setSessionTimeout passes its value unchanged.
	 */
	protected int timeout = 50;
	/**
	 * Kept as text; ILOMListener parses it with Integer.parseInt, so it must hold a number.
	 */
	protected String port = "22";
	/**
	 * ILOMListener.start overwrites this with "-> " before it connects.
	 */
	protected String prompt = "system> ";

	public GenericSSHCommand()
	{
		session = ssh2.createImplement();
		try {
			ssh2.setInstance(session, false);
		} catch (Exception e) {
		}
	}
	
    public void setTimeout( int timeout )
    {
        this.timeout = timeout;
    }
    
    public int getTimeout()
    {
        return timeout;
    }
    
    public String getPrompt() {
		return prompt;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}
    public void setPort( String port )
    {
    	this.port = port;
    }
    
    public String getPort()
    {
    	return port;
    }
    
    protected void setSessionTimeout(int timeout)
    {
    	session.setTimeout(timeout);
    }
    
	//Asynchroneous connect with given user and password;
	protected synchronized void asynConnect( String ipv4Addr, 
			  int port,
			  String user, 
			  String passphrase, 
			  SSH2ResponseListener listener, 
			  NodeCommEventHandler context ) throws IOException
    {
		session.setTimeout(timeout*1000);
		session.setUseOneShellChannel(true);
		// A null prompt leaves the session's own prompt setting untouched.
		if (prompt != null)
			session.setPrompt(prompt);
		session.asynConnect(ipv4Addr, port, user, passphrase, listener, context);
    }

	//Asynchroneous disconnect  
	protected synchronized void asynDisconnect( SSH2ResponseListener listener, 
			NodeCommEventHandler context ) throws Exception
	{
		session.asynDisconnect(listener, context);
	}
	
	protected synchronized void executeCommand( String cmd, SSH2ResponseListener listener, 
		     NodeCommEventHandler context ) throws IOException
	{
		session.asynExec(cmd, listener, context, 1);
	}
	
	public synchronized void getIMMSysInfo(String address, String username, String password, NodeCommEventHandler context, SolsaToImpl node)
	{
		IbmIMMListener listener = new IbmIMMListener(address,
							username,
							password,
							IBMIMMCommand.GET_IMM_INFO,
							this,
							context, node);
		listener.start();
	}
	
	public synchronized void getILOMSysInfo(String address, String username, String password, NodeCommEventHandler context)
	{
		ILOMListener listener = new ILOMListener(address, username, password, ILOMCommand.GET_ILOM_INFO, this, context);
		listener.start();
	}
	
	public void getSELInText(String address, String username, String password, int maxNumber, NodeCommEventHandler context, SolsaToImpl node)
	{
		IbmIMMListener listener = new IbmIMMListener(address, username, password, IBMIMMCommand.GET_SEL, maxNumber, this,
				context, node);
		listener.start();
	}
}
