package solsato;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

/**
 * Base for one-shot handlers: start() sends the first request, replies come back in handleEvent,
 * and the outcome goes to externalEventHandler.
 */
public abstract class Ipmi20HandleBase implements NodeCommEventHandler {
	protected NodeCommEventHandler externalEventHandler;
	protected SolsaToImpl node;

	public Ipmi20HandleBase(NodeCommEventHandler callback, SolsaToImpl node) {
		this.externalEventHandler = callback;
		this.node = node;
	}
	/*
	 * Start the operation, all subclasses should implement this function.
	 */
	abstract public int start();
	
	/*
	 * This is an internal function, which should not be called directly by
	 * others.
	 */
	@Override
	public int handleEvent(Object result, Throwable e) {
		// By default events are ignored; subclasses override this to advance their phases.
		return 0;
	}
}
