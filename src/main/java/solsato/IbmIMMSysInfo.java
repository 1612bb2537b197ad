/*
 * Plain data holder for an IMM's version, console port and HTTP flag.
 */
package solsato;

public class IbmIMMSysInfo
{
	public String immVersion;
	public int consolePort;
	public boolean httpEnabled;
}
