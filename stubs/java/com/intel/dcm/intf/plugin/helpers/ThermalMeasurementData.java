package com.intel.dcm.intf.plugin.helpers;

/** Stand-in for the host's plugin API: only what the plugin uses. */
public class ThermalMeasurementData {
	public int avgValue;
	public int currentValue;
	public int maxValue;
	public int minValue;
}
