/*
 * Holds a set of capability flags; clone copies them into a new set.
 */
package com.intel.dcm.intf.plugin.helpers;

import java.util.EnumSet;
import java.util.Set;

/** Stand-in for the host's plugin API: only what the plugin uses. */
public class NodeCapabilities {
	private final EnumSet<NodeCapabilityType> capabilities = EnumSet.noneOf(NodeCapabilityType.class);

	public void addCapability(NodeCapabilityType capability) {
		capabilities.add(capability);
	}

	public void addCapabilities(NodeCapabilities other) {
		capabilities.addAll(other.capabilities);
	}

	public Set<NodeCapabilityType> getCapabilities() {
		return capabilities;
	}

	@Override
	public NodeCapabilities clone() {
		NodeCapabilities copy = new NodeCapabilities();
		copy.addCapabilities(this);
		return copy;
	}
}
