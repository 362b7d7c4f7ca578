/*
 * Declares the node management calls; most take the handler and return nothing, while
 * parsePlatformEvent, getNodeSNMPEngineID and setNodeProperties return values directly, and only
 * connect and setNodeProperties also declare PluginInitializationException.
 */
package com.intel.dcm.intf.plugin;

import com.intel.dcm.intf.plugin.helpers.Loadfactors;
import com.intel.dcm.intf.plugin.helpers.LocationInfo;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.PlatformEventData;
import com.intel.dcm.intf.plugin.helpers.PowerControlOption;
import com.intel.dcm.intf.plugin.helpers.SystemOnStatusData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;

import java.net.InetAddress;
import java.util.Properties;

/** Stand-in for the host's plugin API: only what the plugin uses. */
public interface NodeMgmt {

	void connect(NodeCommEventHandler nceh) throws PluginIllegalArgumentException, PluginInitializationException;

	void disconnect(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

	void getNodeSysInfo(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

	void getNodeSysInfoBottomHalf(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

	void setNodeEventsDestinationAddress(NodeCommEventHandler nceh, InetAddress address) throws PluginIllegalArgumentException;

	void clearNodeEventsDestinationAddress(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

	void sendTestPlatformEvent(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

	void verifyEventRoute(NodeCommEventHandler nceh, InetAddress localAddress) throws PluginIllegalArgumentException;

	void registerOnEvents(NodeCommEventHandler nceh, NodeCapabilityType[] eventTypes) throws PluginIllegalArgumentException;

	void deregisterOnEvents(NodeCommEventHandler nceh, NodeCapabilityType[] eventTypes) throws PluginIllegalArgumentException;

	void getNodeSelState(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

	void getNodePowerOnOffState(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

	void setNodePowerOnOffState(NodeCommEventHandler nceh, SystemOnStatusData systemStatus, boolean isGraceful) throws PluginIllegalArgumentException;

	void executeNodePowerControl(NodeCommEventHandler nceh, PowerControlOption option) throws PluginIllegalArgumentException;

	void getNodeCapabilities(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

	void recycleNodeEventResource(NodeCommEventHandler nceh, String pefResource) throws PluginIllegalArgumentException;

	void setNodeLocationInfo(NodeCommEventHandler nceh, LocationInfo info) throws PluginIllegalArgumentException;

	void getStaticCUPSData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

	void getLoadfactors(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

	void setLoadfactors(NodeCommEventHandler nceh, Loadfactors loadfactors) throws PluginIllegalArgumentException;

	void snmpWalk(NodeCommEventHandler nceh, String oid) throws PluginIllegalArgumentException;

	PlatformEventData parsePlatformEvent(byte[] rawEvent) throws PluginIllegalArgumentException;

	byte[] getNodeSNMPEngineID();

	boolean setNodeProperties(Properties nodeProperties)
			throws PluginIllegalArgumentException, PluginInitializationException;
}
