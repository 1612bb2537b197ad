package solsato;

import com.intel.dcm.core.PluginLogger;

import java.io.InputStream;
import java.util.Properties;

/*
 * Plug-in settings, read from ipmi20config.properties in the bundle.
 */
public class Ipmi20Config {
	/* open the IPMI session at user privilege instead of administrator */
	public static boolean userPrivilege = false;
	/* report the system GUID instead of the MAC address as the platform id */
	public static boolean guidAsPlatformId = false;

	public static void readConfig() {
		Properties config = new Properties();
		try (InputStream in = Ipmi20Config.class.getResourceAsStream("/ipmi20config.properties")) {
			config.load(in);
			userPrivilege = Boolean.parseBoolean(config.getProperty("userPrivilege", "false").trim());
			guidAsPlatformId = Boolean.parseBoolean(config.getProperty("guidAsPlatformId", "false").trim());
			PluginLogger.trace("settings read: userPrivilege=" + userPrivilege + ", guidAsPlatformId=" + guidAsPlatformId);
		} catch (Exception e) {
			PluginLogger.error("Read settings failed with exception: " + e.toString());
		}
	}
}
