// Stand-in for the management server's node manager: an in-memory registry of nodes by key.
// Like the server's database it hands out copies and keeps a change only when a node is handed
// back (added, modified, renamed, or committed by DiscoveryController.identifyASystem). Names
// and addresses are compared without case; unique identifiers and durable names in normalized
// form. There are no locks: the lock flags of the look-ups are accepted and not used.
package com.hp.mx.core.controllers;

import com.hp.mx.core.daemon.MxCoreTransaction;
import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.nodemanager.MxDuplicateNodeException;
import com.hp.mx.core.nodemanager.MxInvalidNodeNameException;
import com.hp.mx.core.nodemanager.MxInvalidNodeOperationException;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.MxNodeIsNotLockedException;
import com.hp.mx.core.nodemanager.MxUndefinedNodeException;
import com.hp.mx.core.objectmodel.MxGUID;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.core.utilities.UniqueIdentifierUtility;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MxNodeController {
	private static final MxNodeController defaultController = new MxNodeController();

	private final Map nodes = new LinkedHashMap(); // Integer key -> MxNode
	private int lastKey = 0;

	public static MxNodeController getDefaultController() {
		return defaultController;
	}

	public static MxNodeController getDefaultControllerNoEx() {
		return defaultController;
	}

	/** Stores a new node under a new GUID, which is also set on the node passed. */
	public synchronized void addNodeToCacheForDiscovery(MxCoreTransaction tx, MxNode node)
			throws MxDuplicateNodeException, MxInvalidNodeNameException {
		if (node.getNameString().length() == 0)
			throw new MxInvalidNodeNameException("a node needs a name");
		checkNameFree(node);
		node.setGUID(new MxGUID(++lastKey));
		nodes.put(Integer.valueOf(lastKey), node.clone());
	}

	/** Stores the changed node over the stored one with its key. */
	public synchronized void modifyNode(MxCoreTransaction tx, MxNode node, boolean notUsed)
			throws MxInvalidTransactionException, MxObjectPersistenceException, MxDuplicateNodeException,
			MxNodeIsNotLockedException, MxInvalidNodeOperationException {
		Integer key = Integer.valueOf(node.getDeviceKey());
		if (!nodes.containsKey(key))
			throw new MxInvalidNodeOperationException("node " + node.getNameString() + " is not stored");
		checkNameFree(node);
		nodes.put(key, node.clone());
	}

	/** Stores the renamed node; original is the node before the change, with the same key. */
	public void renameNode(MxCoreTransaction tx, MxNode original, MxNode renamed)
			throws MxInvalidTransactionException, MxObjectPersistenceException, MxDuplicateNodeException,
			MxNodeIsNotLockedException, MxInvalidNodeOperationException {
		modifyNode(tx, renamed, false);
	}

	public synchronized MxNode getNodeByKey(int key) throws MxUndefinedNodeException, MxObjectPersistenceException {
		MxNode node = (MxNode) nodes.get(Integer.valueOf(key));
		if (node == null)
			throw new MxUndefinedNodeException("no node with key " + key);
		return (MxNode) node.clone();
	}

	/** The node whose name or working address is the name given. */
	public synchronized MxNode getNodeByNodeOrHostName(String name, boolean lock)
			throws MxUndefinedNodeException, MxInvalidNodeNameException {
		if (name == null || name.length() == 0)
			throw new MxInvalidNodeNameException("no name to look up");
		for (Iterator i = nodes.values().iterator(); i.hasNext();) {
			MxNode n = (MxNode) i.next();
			if (name.equalsIgnoreCase(n.getNameString()) || name.equalsIgnoreCase(n.getWorkingAddress()))
				return (MxNode) n.clone();
		}
		throw new MxUndefinedNodeException("no node named " + name);
	}

	public MxNode getNodeByDurableName(MxCoreTransaction tx, String durableName, boolean lock)
			throws MxUndefinedNodeException {
		return find(new String[] { durableName }, true, false);
	}

	/** The node whose unique identifier, normalized, is the identifier given. */
	public MxNode getNodeByNormUniqueIDENT(String normId) throws MxUndefinedNodeException {
		return find(new String[] { normId }, false, true);
	}

	/** The node that has the unique identifier or the durable name of the template as either of its own. */
	public MxNode getNodeByUniqueIdentifiers(MxCoreTransaction tx, MxNode template)
			throws MxUndefinedNodeException, MxObjectPersistenceException {
		return find(new String[] { template.getUniqueIdentifier(), template.getDurableName() }, true, true);
	}

	private synchronized MxNode find(String[] ids, boolean byDurableName, boolean byUniqueId)
			throws MxUndefinedNodeException {
		for (Iterator i = nodes.values().iterator(); i.hasNext();) {
			MxNode n = (MxNode) i.next();
			for (int j = 0; j < ids.length; j++) {
				String id = norm(ids[j]);
				if (id != null && ((byDurableName && id.equals(norm(n.getDurableName())))
						|| (byUniqueId && id.equals(norm(n.getUniqueIdentifier())))))
					return (MxNode) n.clone();
			}
		}
		throw new MxUndefinedNodeException("no node with identifier " + ids[0]);
	}

	private static String norm(String id) {
		return UniqueIdentifierUtility.normalizeUniqueID(id, true, true);
	}

	private void checkNameFree(MxNode node) throws MxDuplicateNodeException {
		for (Iterator i = nodes.values().iterator(); i.hasNext();) {
			MxNode n = (MxNode) i.next();
			if (n.getDeviceKey() != node.getDeviceKey() && n.getNameString().equalsIgnoreCase(node.getNameString()))
				throw new MxDuplicateNodeException("a node named " + node.getNameString() + " exists");
		}
	}
}
