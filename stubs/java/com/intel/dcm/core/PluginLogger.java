package com.intel.dcm.core;

/** Stand-in for the host's plugin API: only what the plugin uses. */
public class PluginLogger {

	public static void error(String message) {
		System.err.println("ERROR " + message);
	}

	public static void debug(String message) {
		System.err.println("DEBUG " + message);
	}
}
