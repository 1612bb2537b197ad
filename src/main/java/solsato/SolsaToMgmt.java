/*
 * Describes the plugin to its host and hands out per-node management objects. Class loading builds
 * one shared instance, a fixed capability set and a fixed array of property descriptors, and the
 * getters return these same objects on every call. getNodeMgmtInstance is the only factory that
 * produces anything. It creates a SolsaToImpl and loads it with the caller's properties.
 * getServerMgmtInstance produces nothing.
 */
package solsato;

import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.ServerMgmt;
import com.intel.dcm.intf.plugin.helpers.EntityProperty;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.Option;
import com.intel.dcm.intf.plugin.helpers.OptionType;
import com.intel.dcm.intf.plugin.helpers.PropertyEx;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;

import java.util.Properties;

/**
 * IPMI plugin node configuration management class
 */
public class SolsaToMgmt implements PluginMgmt {

    /**
     * Built eagerly when the class loads, so getInstance never returns null. The constructor is
     * public, so further instances can exist, but every instance reads the same static
     * capabilities and properties.
     */
    private static SolsaToMgmt instance = new SolsaToMgmt();
    /**
     * Filled in by the static block below during class loading. It is shared by every instance and
     * every caller of getPluginCapabilities.
     */
    private static NodeCapabilities capabilities = null;
    static {
        // Nine capability types are registered: instant power, thermal, outlet thermal, airflow,
        // system-on monitoring, power on, soft and hard power off, and node CPU utilisation.
        capabilities = new NodeCapabilities();
        capabilities.addCapability(NodeCapabilityType.INSTANT_POWER);
        capabilities.addCapability(NodeCapabilityType.THERMAL);
        capabilities.addCapability(NodeCapabilityType.OUTLET_THERMAL);
        capabilities.addCapability(NodeCapabilityType.AIRFLOW);
        capabilities.addCapability(NodeCapabilityType.MONITORING_SYSTEM_ON_STATUS);
        capabilities.addCapability(NodeCapabilityType.POWER_ON);
        capabilities.addCapability(NodeCapabilityType.SOFT_POWER_OFF);
        capabilities.addCapability(NodeCapabilityType.HARD_POWER_OFF);
        capabilities.addCapability(NodeCapabilityType.MONITORING_NODE_CPU_UTIL);
    }

    /**
     * Each PropertyEx pairs a property name with its options, and an empty Option array means the
     * property has no constraints. For example, BMC_ADDRESS is the only mandatory entry. Both
     * password entries are hidden and write-only. REQUESTED_TIMEOUT defaults to the string "3".
     * The cipher suite defaults to AUTO, and its SELECTION value lists the allowed choices
     * separated by "|": AUTO, 0, 1, 2 or 3. The entries after the EntityProperty block describe
     * in-band access, where INBAND_ADDRESS must be unique.
     */
    private static PropertyEx [] properties = {
        new PropertyEx("BMC_ADDRESS", new Option [] {
            new Option(OptionType.MANDATORY, "True")
        }),
        new PropertyEx("BMC_USER", new Option [] {
        }),
        new PropertyEx("BMC_PASSWORD", new Option [] {
            new Option(OptionType.HIDDEN, "True"),
            new Option(OptionType.ACCESS_MODE, "WRITE_ONLY")
        }),
        new PropertyEx("BMC_KEY", new Option [] {
            new Option(OptionType.ACCESS_MODE, "WRITE_ONLY")
        }),
        new PropertyEx("BMC_MAC_ADDRESS", new Option [] {
            new Option(OptionType.ACCESS_MODE, "READ_ONLY")
        }),
        new PropertyEx("PLATFORM_ID", new Option [] {
            new Option(OptionType.ACCESS_MODE, "WRITE_ONCE")
        }),
        new PropertyEx("REQUESTED_TIMEOUT", new Option [] {
            new Option(OptionType.DEFAULT, "3")
        }),
        new PropertyEx("DEVICE_TYPE", new Option [] {
            new Option(OptionType.ACCESS_MODE, "READ_ONLY"),
            new Option(OptionType.DEFAULT, "Server")
        }),
        new PropertyEx("DEVICE_MODEL", new Option [] {
            new Option(OptionType.ACCESS_MODE, "READ_ONLY"),
            new Option(OptionType.DEFAULT, "IPMI")
        }),
        new PropertyEx(EntityProperty.IPMI_CIPHER_SUITE.toString(), new Option [] {
            new Option(OptionType.DEFAULT, "AUTO"),
            new Option(OptionType.SELECTION, "AUTO|0|1|2|3")
        }),
        new PropertyEx(EntityProperty.ASSET_TAG.toString(), new Option [] {
            new Option(OptionType.ACCESS_MODE, "READ_ONLY")
        }),
        new PropertyEx(EntityProperty.USER_DEFINED_TAG.toString(), new Option [] {
            new Option(OptionType.ACCESS_MODE, "READ_ONLY")
        }),
        new PropertyEx(EntityProperty.FIRMWARE_VERSION.toString(), new Option [] {
            new Option(OptionType.ACCESS_MODE, "READ_ONLY")
        }),
        new PropertyEx(EntityProperty.MGMT_CONSOLE_URL.toString(), new Option [] {
            new Option(OptionType.ACCESS_MODE, "READ_ONLY")
        }),
        new PropertyEx(EntityProperty.MGMT_PROCESSOR_TYPE.toString(), new Option [] {
            new Option(OptionType.ACCESS_MODE, "READ_ONLY")
        }),
        new PropertyEx(EntityProperty.BMC_GUID.toString(), new Option [] {
            new Option(OptionType.ACCESS_MODE, "READ_ONLY")
        }),
        new PropertyEx(EntityProperty.NODE_IDRAC_TYPE.toString(), new Option [] {
            new Option(OptionType.ACCESS_MODE, "READ_ONLY")
        }),
        new PropertyEx(EntityProperty.BLADE_FORM_FACTOR.toString(), new Option [] {
            new Option(OptionType.ACCESS_MODE, "READ_ONLY")
        }),
        new PropertyEx(EntityProperty.IDRAC_TAG.toString(), new Option [] {
            new Option(OptionType.ACCESS_MODE, "READ_ONLY")
        }),

        // Extended properties
        new PropertyEx("INBAND_ADDRESS", new Option [] {
            new Option(OptionType.UNIQUE, "True")
        }),
        new PropertyEx("INBAND_USERNAME", new Option [] {
        }),
        new PropertyEx("INBAND_PASSWORD", new Option [] {
            new Option(OptionType.HIDDEN, "True"),
            new Option(OptionType.ACCESS_MODE, "WRITE_ONLY")
        }),
        new PropertyEx("INBAND_SSH_PORT", new Option [] {
                new Option(OptionType.ACCESS_MODE, "READ_WRITE")
        }),
        new PropertyEx("INBAND_OS_TYPE", new Option [] {
        }),
    };

    /**
     * Constructor
     */
    public SolsaToMgmt () {
    }

    /**
     * Interface for getting an instance of the plugin configuration interface
     * @return Instance of the plugin configuration interface
     */
    public static SolsaToMgmt getInstance() {
        // Returns the instance created at class load, the same object on every call.
        return instance;
    }

    /**
     * Get a list of the plugin's configuration properties
     * @return A list of the plugin's configuration properties
     */
    public PropertyEx[] getPluginProperties() {
        // Returns the static array itself, not a copy. Any change a caller makes to it is seen by
        // every later caller.
        return properties;
   }

    /**
     * Get the plugin's configuration capabilities
     * @return The plugin's configuration capabilities
     */
    public NodeCapabilities getPluginCapabilities() {
        // Returns the single NodeCapabilities object built in the static block, shared across all
        // callers.
        return capabilities;
    }

    /**
     * Get a Node Management instance
     * @param nodeProperties Properties to be associated with the node
     * @return A node management instance
     * @throws PluginIllegalArgumentException
     * @throws PluginInitializationException
     */
    public NodeMgmt getNodeMgmtInstance(Properties  nodeProperties) throws PluginIllegalArgumentException, PluginInitializationException {
        // A null argument yields null instead of an exception, so callers must check the result
        // before use.
        if (null == nodeProperties) {
            return null;
        } else {
            // A new SolsaToImpl is created on every call, so each node gets its own management
            // object.
            NodeMgmt node = new SolsaToImpl();
            // Properties are applied before the node is returned. An exception thrown here
            // propagates to the caller, and no node is returned.
            node.setNodeProperties(nodeProperties);
            return node;
        }
    }

    /**
     * Get a ServerMgmt instance
     * @param serverProperties Properties to be associated with the server
     * @return A ServerMgmt instance
     * @throws PluginIllegalArgumentException
     * @throws PluginInitializationException
     */
    public ServerMgmt getServerMgmtInstance(Properties  serverProperties) throws PluginIllegalArgumentException, PluginInitializationException {
        // Returns null for every argument, including null, so this plugin never supplies a
        // ServerMgmt.
        return null;
    }
};
