// Stand-in for the management server's discovery controller. identifyASystem takes a node in for
// (re-)identification; the stand-in runs no identifiers but commits the node as the server would
// afterwards: a pending new device has the objects of its add queue (its MROs) added to the MPO
// list, and the node is stored.
package com.hp.mx.core.controllers;

import com.hp.mx.core.daemon.MxCoreTransaction;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.wmiproxymanager.CIMOMMRO;
import com.hp.mx.exceptions.MxException;

import java.util.Iterator;

public class DiscoveryController {
	private static final DiscoveryController defaultController = new DiscoveryController();

	public static DiscoveryController getDefaultController() {
		return defaultController;
	}

	public void identifyASystem(MxCoreTransaction tx, MxNode node, boolean notUsed) throws MxException {
		for (Iterator i = node.takeDeviceAddQueue().iterator(); i.hasNext();)
			MpoController.getDefaultController().addMpo(tx, (CIMOMMRO) i.next());
		MxNodeController.getDefaultController().modifyNode(tx, node, false);
	}
}
