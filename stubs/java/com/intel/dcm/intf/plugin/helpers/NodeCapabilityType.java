package com.intel.dcm.intf.plugin.helpers;

/** Stand-in for the host's plugin API: only what the plugin uses. */
public enum NodeCapabilityType {
	INSTANT_POWER, REAL_TIME_MONITORING, REAL_TIME_OUTLET_MONITORING, HUMIDITY_MONITORING, THERMAL
}
