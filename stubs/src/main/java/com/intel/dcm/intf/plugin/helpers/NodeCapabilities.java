/* Stand-in for the data center manager's plug-in API (not the real one): only the members SolsaTo uses. */
package com.intel.dcm.intf.plugin.helpers;

import java.util.EnumSet;
import java.util.Set;

public class NodeCapabilities {
    private final Set<NodeCapabilityType> types = EnumSet.noneOf(NodeCapabilityType.class);

    public void addCapability(NodeCapabilityType type) {
        types.add(type);
    }

    public void addCapabilities(NodeCapabilities other) {
        types.addAll(other.types);
    }

    public void removeCapability(NodeCapabilityType type) {
        types.remove(type);
    }

    public boolean isCapabilitySupported(NodeCapabilityType type) {
        return types.contains(type);
    }

    @Override
    public String toString() {
        return types.toString();
    }
}
