/*
 * Declares the PDU calls; outlet power, isSlave and the two averages return values directly, while
 * the others take a handler.
 */
package com.intel.dcm.intf.plugin;

import com.intel.dcm.intf.plugin.helpers.InstantaneousHumidityData;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.ThermalMeasurementData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;

/** Stand-in for the host's plugin API: only what the plugin uses. */
public interface PDUMgmt {

	void getOutletState(int outletNumber, NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException, PluginInitializationException;

	void setOutletState(int port, String state, NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException, PluginInitializationException;

	void getRealTimePduData(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException, PluginInitializationException;

	int getOutletPower(int outletIndex) throws PluginIllegalArgumentException, PluginInitializationException;

	boolean isSlave();

	void getPDUHumidity(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

	InstantaneousHumidityData getAverageHumidityValue();

	ThermalMeasurementData getAverageInletTemperatureValue();
}
