/*
 * Result ILOMListener reports: whether HTTPS redirect is enabled, and the console port.
 */
package solsato;

public class ILOMSysInfo
{
	boolean isILOM;
	public int consolePort;
	public boolean httpEnabled;
}
