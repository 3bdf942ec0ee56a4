// Stand-in for the management server's node associations: the association entries of one node
// as the store holds them, each "<type> <role> <other node key>", role "parentOf" or "childOf".
package com.hp.mx.core.nodemanager;

import java.util.List;

public class NodeAssociations {
	private final int deviceKey;
	private final List entries;

	NodeAssociations(int deviceKey, List entries) {
		this.deviceKey = deviceKey;
		this.entries = entries;
	}

	public List getEntries() {
		return entries;
	}

	public String toString() {
		return "NodeAssociations[" + deviceKey + " " + entries + "]";
	}
}
