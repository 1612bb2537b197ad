/*
 * Starts and stops the bundle: start keeps the context in a static field, registers the
 * SolsaToMgmt singleton as the PluginMgmt service, then calls Ipmi20Config.readConfig; stop clears
 * the context and unregisters that service.
 */
package solsato;

import com.intel.dcm.intf.plugin.PluginMgmt;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class Activator implements BundleActivator 
{
    private static BundleContext context;
    /**
     * Set only by start; stop unregisters the service through it.
     */
    private ServiceRegistration reg;

    static BundleContext getContext() 
    {
        return context;
    }

    /*
     * (non-Javadoc)
     * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext bundleContext) throws Exception 
    {
    	context = bundleContext;
    	reg = context.registerService(PluginMgmt.class.getName(), SolsaToMgmt.getInstance(), null);
    	Ipmi20Config.readConfig(); 
    }

    /*
     * (non-Javadoc)
     * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext bundleContext) throws Exception 
    {
    	context = null;
    	reg.unregister();
    }

}
