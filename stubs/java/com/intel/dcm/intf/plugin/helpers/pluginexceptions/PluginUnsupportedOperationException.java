package com.intel.dcm.intf.plugin.helpers.pluginexceptions;

/** Stand-in for the host's plugin API: only what the plugin uses. */
public class PluginUnsupportedOperationException extends Exception {
}
