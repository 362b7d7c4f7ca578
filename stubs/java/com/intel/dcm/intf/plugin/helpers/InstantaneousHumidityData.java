package com.intel.dcm.intf.plugin.helpers;

/** Stand-in for the host's plugin API: only what the plugin uses. */
public class InstantaneousHumidityData {
	public int averageHumidity;
}
