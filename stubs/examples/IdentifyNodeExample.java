// Example of the management server's part for the SMI identification plug-in
// (com.hp.storage.identification.SMIIdentification): a proxy node with a CIMOM access point on
// 127.0.0.1, then identifyNode, then the resulting status, state, nodes and MROs.
// Start the CIMOM stand-in first, then:
//   java -cp target/classes:$(cat target/classpath) examples.IdentifyNodeExample [port, default 5988]
package examples;

import com.hp.mx.core.controllers.MpoController;
import com.hp.mx.core.controllers.MxNodeController;
import com.hp.mx.core.daemon.MxCoreTransaction;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.tools.identification.DeviceIdentificationData;
import com.hp.mx.core.wmiproxymanager.CIMOMMAO;
import com.hp.mx.core.wmiproxymanager.CIMOMMRO;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.nodesecurity.MxCredential;
import com.hp.storage.identification.SMIIdentification;

import java.util.Iterator;

public class IdentifyNodeExample {
	public static void main(String[] args) throws MxException {
		MxNode proxy = addProxy("cimom1", args.length > 0 ? Integer.parseInt(args[0]) : 5988);
		DeviceIdentificationData state = new DeviceIdentificationData();
		SMIIdentification smi = new SMIIdentification();
		smi.identifyNode(MxNodeController.getDefaultController().getNodeByKey(proxy.getDeviceKey()), state);
		System.out.println("status: " + smi.getCurTargetStatus());
		System.out.println("state of " + proxy.getNameString() + ": " + state);
		System.out.println("proxy: " + MxNodeController.getDefaultController().getNodeByKey(proxy.getDeviceKey()));
		Iterator i = MpoController.getDefaultController()
				.getListofManagementPathsManaged(new MxCoreTransaction(), proxy.getGUID()).iterator();
		while (i.hasNext()) {
			CIMOMMRO mro = (CIMOMMRO) i.next();
			System.out.println(mro + "\n  " + MxNodeController.getDefaultController().getNodeByKey(mro.getNodeKey()));
		}
	}

	/**
	 * Stores a node at 127.0.0.1 hosting a CIMOM access point on the port (http, interop namespace
	 * root/interop, user admin, password admin123).
	 */
	public static MxNode addProxy(String name, int port) throws MxException {
		MxNode proxy = new MxNode();
		proxy.setDeviceName(name);
		proxy.setWorkingAddress("127.0.0.1");
		MxNodeController.getDefaultController().addNodeToCacheForDiscovery(new MxCoreTransaction(), proxy);
		CIMOMMAO mao = new CIMOMMAO();
		mao.setIPAddress("127.0.0.1");
		mao.setPortNumber(port);
		mao.setProtocol("http");
		mao.setInteropNameSpace("root/interop");
		mao.setNodeCredential(new MxCredential("127.0.0.1", "WBEM", "admin", "admin123"));
		MpoController.getDefaultController().addMpo(new MxCoreTransaction(), mao, proxy.getGUID());
		return proxy;
	}
}
