/*
 * Checks that cleanUpAssociationData of ProxiedSMIAssociation removes from the default
 * NodeAssociationsManager only the CIMOMMANAGESDEVICE link between the proxy and the device. The
 * proxy's link to another device stays, and so does the device's association of another type.
 */
package com.hp.storage.identification;

import static org.junit.Assert.assertEquals;

import com.hp.mx.core.controllers.MxNodeController;
import com.hp.mx.core.daemon.MxCoreTransaction;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.NodeAssociationsManager;

import java.util.Arrays;

import org.junit.Test;

public class ProxiedSMIAssociationTest {
	private static MxNode add(String name) throws Exception {
		MxNode node = new MxNode();
		node.setDeviceName(name);
		MxNodeController.getDefaultController().addNodeToCacheForDiscovery(new MxCoreTransaction(), node);
		return node;
	}

	@Test
	public void cleanUpDropsOnlyTheCimomManagesDeviceAssociationsOfTheDevice() throws Exception {
		// The names differ from those the other tests cache, since all tests share the default
		// controller and association manager.
		MxNode proxy = add("assoc-proxy"), device = add("assoc-dev"), other = add("assoc-other");
		NodeAssociationsManager store = NodeAssociationsManager.getDefaultManager();
		store.addAssociation(proxy.getDeviceKey(), device.getDeviceKey(), "CIMOMMANAGESDEVICE");
		store.addAssociation(proxy.getDeviceKey(), other.getDeviceKey(), "CIMOMMANAGESDEVICE");
		store.addAssociation(other.getDeviceKey(), device.getDeviceKey(), "FABRICCONNECTS");

		ProxiedSMIAssociation handler = new ProxiedSMIAssociation(device);
		handler.cleanUpAssociationData(device);
		// Seen from the device, the kept association reads as "<type> childOf <key of the other
		// end>".
		assertEquals(Arrays.asList(new String[] { "FABRICCONNECTS childOf " + other.getDeviceKey() }),
				handler.loadAssociationDataFromDb(device).getEntries());
		assertEquals(Arrays.asList(new String[] { "CIMOMMANAGESDEVICE parentOf " + other.getDeviceKey() }),
				store.getNodeAssociations(proxy.getDeviceKey(), true).getEntries());
	}
}
