package com.intel.dcm.intf.plugin.helpers;

/** Stand-in for the host's plugin API: only what the plugin uses. */
public class NodeSysInfo {
	public String deviceType;
	public String deviceModel;
	public String nodeDesc;
	public String assetTag;
	public String nodePlatformId;
	public String nodeFirmwareVer;
	public int outletNumber;
}
