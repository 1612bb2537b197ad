/* Replacement for the ni.inband in-band OS library (not the real one): the members SolsaTo calls. */
package ni.inband;

import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

public interface InbandCommand {
    void setPort(String port);

    void connect(NodeCommEventHandler nceh, boolean notify);

    void disconnect(NodeCommEventHandler nceh, boolean notify);

    NodeCapabilities getNodeCapabilities();

    void getEstimationData(NodeCommEventHandler nceh);

    void getUtilizationData(NodeCommEventHandler nceh);

    void getDiskIOData(NodeCommEventHandler nceh);

    void getPerformanceData(NodeCommEventHandler nceh);

    void getSmartData(NodeCommEventHandler nceh);
}
