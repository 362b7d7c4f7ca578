package com.intel.dcm.intf.plugin.helpers.pluginexceptions;

/** Stand-in for the host's plugin API: only what the plugin uses. */
public class PluginIllegalArgumentException extends Exception {

	public PluginIllegalArgumentException() {
	}

	public PluginIllegalArgumentException(String message) {
		super(message);
	}
}
