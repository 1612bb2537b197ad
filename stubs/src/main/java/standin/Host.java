/* Stand-in for the data center manager (the host program): starts Felix with the SolsaTo bundle and drives one node. */
package standin;

import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.Option;
import com.intel.dcm.intf.plugin.helpers.PropertyEx;

import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;

public class Host {
    /** the packages the bundle imports, exported from the host's class path */
    static final String EXPORTS = "com.intel.dcm.core,com.intel.dcm.intf.plugin,com.intel.dcm.intf.plugin.helpers,"
            + "com.intel.dcm.intf.plugin.helpers.pluginexceptions,ni.ipmilib,ni.ipmilib.utils,ni.idraclib,"
            + "ni.ssh2lib,ni.inband";
    static int answerSeconds = 60;

    Framework felix;
    public PluginMgmt plugin;

    /** Starts Felix, installs and starts the bundle and looks up its PluginMgmt service. */
    public Host(String bundleJar) throws Exception {
        Map<String, String> config = new HashMap<>();
        config.put("org.osgi.framework.storage", Files.createTempDirectory("felix").toString());
        config.put("org.osgi.framework.storage.clean", "onFirstInit");
        config.put("org.osgi.framework.system.packages.extra", EXPORTS);
        felix = new FrameworkFactory().newFramework(config);
        felix.start();
        BundleContext context = felix.getBundleContext();
        Bundle bundle = context.installBundle(new File(bundleJar).toURI().toString());
        bundle.start();
        plugin = (PluginMgmt) context.getService(context.getServiceReference(PluginMgmt.class.getName()));
    }

    public void stop() throws Exception {
        felix.stop();
        felix.waitForStop(10000);
    }

    /** Runs one operation NAME[:ARG...] on the node and returns its line. */
    public static String run(Object node, String operation) {
        String[] parts = operation.split(":");
        Method method = null;
        for (Class<?> type : node.getClass().getInterfaces()) {
            for (Method m : type.getMethods()) {
                if (m.getName().equals(parts[0]) && m.getParameterCount() == parts.length
                        && Arrays.asList(m.getParameterTypes()).contains(NodeCommEventHandler.class)) {
                    method = m;
                }
            }
        }
        if (method == null) {
            return parts[0] + " -> error: no node method " + parts[0] + " with " + (parts.length - 1) + " argument(s)";
        }
        CompletableFuture<Object> answer = new CompletableFuture<>();
        NodeCommEventHandler handler = (result, e) -> {
            if (e != null) {
                answer.completeExceptionally(e);
            } else {
                answer.complete(result);
            }
            return 0;
        };
        try {
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0, a = 1; i < types.length; i++) {
                args[i] = types[i] == NodeCommEventHandler.class ? handler : convert(types[i], parts[a++]);
            }
            method.invoke(node, args);
            return parts[0] + " -> " + format(answer.get(answerSeconds, TimeUnit.SECONDS));
        } catch (TimeoutException e) {
            return parts[0] + " -> error: no answer within " + answerSeconds + " s";
        } catch (Throwable e) {
            Throwable cause = e instanceof InvocationTargetException || e instanceof ExecutionException
                    ? e.getCause() : e;
            return parts[0] + " -> error: " + cause.getClass().getSimpleName() + ": " + cause.getMessage();
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object convert(Class<?> type, String text) throws Exception {
        if (type == int.class) {
            return Integer.parseInt(text);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(text);
        } else if (type.isEnum()) {
            return Enum.valueOf((Class<Enum>) type, text);
        } else if (type == InetAddress.class) {
            return InetAddress.getByName(text);
        } else if (type == String.class) {
            return text;
        }
        return null;
    }

    /** A result: its public fields where it has any, else its own text. */
    static String format(Object result) throws IllegalAccessException {
        if (result == null || result instanceof Enum || result.getClass().getName().startsWith("java.")) {
            return String.valueOf(result);
        }
        if (result.getClass().isArray()) {
            StringBuilder text = new StringBuilder("[");
            for (int i = 0; i < Array.getLength(result); i++) {
                text.append(i > 0 ? ", " : "").append(format(Array.get(result, i)));
            }
            return text.append("]").toString();
        }
        StringBuilder text = new StringBuilder();
        for (Field field : result.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                text.append(text.length() > 0 ? ", " : "").append(field.getName()).append('=')
                        .append(format(field.get(result)));
            }
        }
        return text.length() > 0 ? result.getClass().getSimpleName() + "{" + text + "}" : result.toString();
    }

    /** Prints the plug-in's description, creates the node and runs the operations, one line each. */
    public void drive(Properties nodeProperties, String[] operations, PrintStream out) throws Exception {
        for (PropertyEx property : plugin.getPluginProperties()) {
            StringBuilder options = new StringBuilder();
            for (Option option : property.options) {
                options.append(' ').append(option.type).append('=').append(option.value);
            }
            out.println("property " + property.name + options);
        }
        out.println("capabilities " + plugin.getPluginCapabilities());
        NodeMgmt node = plugin.getNodeMgmtInstance(nodeProperties);
        for (String operation : operations) {
            out.println(run(node, operation));
        }
    }

    public static void main(String[] args) throws Exception {
        Properties nodeProperties = new Properties();
        try (FileReader reader = new FileReader(args[1])) {
            nodeProperties.load(reader);
        }
        Host host = new Host(args[0]);
        host.drive(nodeProperties, Arrays.copyOfRange(args, 2, args.length), System.out);
        host.stop();
        System.exit(0);
    }
}
