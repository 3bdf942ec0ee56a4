// Example of the management server's part for the association plug-in
// (com.hp.storage.identification.ProxiedSMIAssociation): a CIMOM proxy node managing two devices
// (CIMOMMANAGESDEVICE associations) and one other association, the handler made for one device
// and its methods called as the server calls them, then the associations left.
//   java -cp target/classes:$(cat target/classpath) examples.ProxiedAssociationExample
package examples;

import com.hp.mx.core.controllers.MxNodeController;
import com.hp.mx.core.daemon.MxCoreTransaction;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.NodeAssociationsManager;
import com.hp.mx.core.tools.identification.DeviceIdentificationData;
import com.hp.mx.exceptions.MxException;
import com.hp.storage.identification.ProxiedSMIAssociation;

public class ProxiedAssociationExample {
	public static void main(String[] args) throws MxException {
		MxNode proxy = addNode("cimom1"), array = addNode("EVA1"), sw = addNode("switch1");
		NodeAssociationsManager store = NodeAssociationsManager.getDefaultManager();
		store.addAssociation(proxy.getDeviceKey(), array.getDeviceKey(), "CIMOMMANAGESDEVICE");
		store.addAssociation(proxy.getDeviceKey(), sw.getDeviceKey(), "CIMOMMANAGESDEVICE");
		store.addAssociation(sw.getDeviceKey(), array.getDeviceKey(), "FABRICCONNECTS");
		System.out.println("nodes: " + proxy + "\n       " + array + "\n       " + sw);
		System.out.println("before: " + store.getNodeAssociations(array.getDeviceKey(), true));

		ProxiedSMIAssociation handler = new ProxiedSMIAssociation(array);
		handler.setAssociationType("CIMOMMANAGESDEVICE");
		handler.cleanUpAssociationData(array);
		DeviceIdentificationData state = new DeviceIdentificationData();
		handler.getAssociationData(array, state);
		System.out.println("loaded: " + handler.loadAssociationDataFromDb(array));
		System.out.println("in list: " + handler.shouldBeInList("CIMOMMANAGESDEVICE") + " \""
				+ handler.getUIStringToDisplayInList("CIMOMMANAGESDEVICE", "en") + "\"");
		System.out.println("tree: " + handler.buildContainerTree(store.getNodeAssociations(proxy.getDeviceKey(), true), proxy, array));
		System.out.println("state: " + state);
	}

	private static MxNode addNode(String name) throws MxException {
		MxNode node = new MxNode();
		node.setDeviceName(name);
		MxNodeController.getDefaultController().addNodeToCacheForDiscovery(new MxCoreTransaction(), node);
		return node;
	}
}
