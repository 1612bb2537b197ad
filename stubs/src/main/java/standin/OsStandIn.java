/* Plain stand-in for the server OS (a device): placeholder until the in-band issue lands. */
package standin;

import java.util.Properties;

public class OsStandIn {
    public static void start(Properties device) {
    }
}
