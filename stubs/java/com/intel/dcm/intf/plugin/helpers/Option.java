package com.intel.dcm.intf.plugin.helpers;

/** Stand-in for the host's plugin API: only what the plugin uses. */
public class Option {
	public final OptionType type;
	public final String value;

	public Option(OptionType type, String value) {
		this.type = type;
		this.value = value;
	}
}
