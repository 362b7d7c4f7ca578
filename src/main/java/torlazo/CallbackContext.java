package torlazo;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

/**
 * What an asynchronous request carries to its listener: whom to answer, for which node and how
 * the reply is parsed.
 */
public class CallbackContext {
	public NodeCommEventHandler callerCallback;
	public LenovoPduNodeMgmt node;
	public Operation action;
}
