// Stand-in for the management server's node association store (in memory). An association of a
// type between a parent and a child node (e.g. CIMOMMANAGESDEVICE from a CIMOM proxy to a device
// it manages) is kept as two entries, one for either end.
package com.hp.mx.core.nodemanager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NodeAssociationsManager {
	private static final NodeAssociationsManager defaultManager = new NodeAssociationsManager();

	private final List entries = new ArrayList(); // String[] {node key, type, role, other node key}

	public static NodeAssociationsManager getDefaultManager() {
		return defaultManager;
	}

	public synchronized void addAssociation(int parentKey, int childKey, String type) {
		entries.add(new String[] { "" + parentKey, type, "parentOf", "" + childKey });
		entries.add(new String[] { "" + childKey, type, "childOf", "" + parentKey });
	}

	/** Deletes both entries of every association of the type that the node is an end of. */
	public synchronized void deleteBothEntriesForThisDeviceAndAssocType(int deviceKey, String type)
			throws NodeAssociationsPersistenceException {
		if (deviceKey <= 0)
			throw new NodeAssociationsPersistenceException("the node is not stored, it has no key");
		for (Iterator i = entries.iterator(); i.hasNext();) {
			String[] e = (String[]) i.next();
			if (e[1].equalsIgnoreCase(type) && (e[0].equals("" + deviceKey) || e[3].equals("" + deviceKey)))
				i.remove();
		}
	}

	/** The node's entries; the store is memory, so there is no cache to refresh. */
	public synchronized NodeAssociations getNodeAssociations(int deviceKey, boolean refresh) {
		List own = new ArrayList();
		for (Iterator i = entries.iterator(); i.hasNext();) {
			String[] e = (String[]) i.next();
			if (e[0].equals("" + deviceKey))
				own.add(e[1] + " " + e[2] + " " + e[3]);
		}
		return new NodeAssociations(deviceKey, own);
	}
}
