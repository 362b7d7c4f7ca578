package com.intel.dcm.intf.plugin.helpers;

/** Stand-in for the host's plugin API: only what the plugin uses. */
public interface NodeCommEventHandler {

	void handleEvent(Object result, Exception error);
}
