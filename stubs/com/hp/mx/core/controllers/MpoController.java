// Stand-in for the management server's MPO controller: the in-memory list of management path
// objects: the CIMOM access points (MAOs), each hosted on a node (the CIMOM's system), and the
// devices reached through them (MROs). The MROs managed from a node are those through a MAO
// hosted on it; the MROs managing a node are those with its GUID.
package com.hp.mx.core.controllers;

import com.hp.mx.core.daemon.MxCoreTransaction;
import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.objectmodel.MxGUID;
import com.hp.mx.core.wmiproxymanager.CIMOMMAO;
import com.hp.mx.core.wmiproxymanager.CIMOMMRO;
import com.hp.mx.core.wmiproxymanager.MxInvalidMpoOperationException;
import com.hp.mx.core.wmiproxymanager.MxUndefinedMpoException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MpoController {
	private static final MpoController defaultController = new MpoController();

	private final Map maos = new LinkedHashMap(); // CIMOMMAO -> MxGUID of the hosting node
	private final List mros = new ArrayList();

	public static MpoController getDefaultController() {
		return defaultController;
	}

	public synchronized void addMpo(MxCoreTransaction tx, CIMOMMAO mao, MxGUID host) {
		maos.put(mao, host);
	}

	public synchronized void addMpo(MxCoreTransaction tx, CIMOMMRO mro) {
		mros.add(mro);
	}

	/** Replaces the stored MRO equivalent to the one given. */
	public synchronized void modifyMpo(MxCoreTransaction tx, CIMOMMRO mro) throws MxUndefinedMpoException {
		mros.set(indexOf(mro), mro);
	}

	public synchronized void removeMpo(MxCoreTransaction tx, CIMOMMRO mro, boolean notUsed)
			throws MxUndefinedMpoException, MxInvalidTransactionException, MxInvalidMpoOperationException {
		mros.remove(indexOf(mro));
	}

	private int indexOf(CIMOMMRO mro) throws MxUndefinedMpoException {
		for (int i = 0; i < mros.size(); i++)
			if (mros.get(i) == mro || ((CIMOMMRO) mros.get(i)).isEquivalent(mro))
				return i;
		throw new MxUndefinedMpoException("no such MRO: " + mro);
	}

	/** The MAOs hosted on the node. */
	public synchronized List getListofManagementPathsHosted(MxCoreTransaction tx, MxGUID node) {
		List hosted = new ArrayList();
		for (Iterator i = maos.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			if (node.equals(e.getValue()))
				hosted.add(e.getKey());
		}
		return hosted;
	}

	/** The MROs reached through the MAOs hosted on the node. */
	public synchronized List getListofManagementPathsManaged(MxCoreTransaction tx, MxGUID node) {
		List hosted = getListofManagementPathsHosted(tx, node);
		List managed = new ArrayList();
		for (Iterator i = mros.iterator(); i.hasNext();) {
			CIMOMMRO mro = (CIMOMMRO) i.next();
			if (hosted.contains(mro.getMao()))
				managed.add(mro);
		}
		return managed;
	}

	/** The MROs of the node (none while it has no GUID). */
	public synchronized List getListofManagementPathsManaging(MxCoreTransaction tx, MxGUID node) {
		List managing = new ArrayList();
		for (Iterator i = mros.iterator(); i.hasNext();) {
			CIMOMMRO mro = (CIMOMMRO) i.next();
			if (node != null && node.equals(mro.getNodeGUID()))
				managing.add(mro);
		}
		return managing;
	}
}
