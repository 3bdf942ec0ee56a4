// Example of the management server's part for the SNMP identification plug-in
// (com.hp.storage.identification.BrocadeSnmpIdentifier): a node whose address has SNMP agent data
// (stubs/snmp/<address>.walk), then processNode, then the resulting node and state.
//   java -cp target/classes:$(cat target/classpath) examples.ProcessNodeExample [address, default switch1]
package examples;

import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.tools.identification.DeviceIdentificationData;
import com.hp.storage.identification.BrocadeSnmpIdentifier;

public class ProcessNodeExample {
	public static void main(String[] args) {
		MxNode node = new MxNode();
		node.setWorkingAddress(args.length > 0 ? args[0] : "switch1");
		DeviceIdentificationData state = new DeviceIdentificationData();
		new BrocadeSnmpIdentifier().processNode(node, state);
		System.out.println("node: " + node);
		System.out.println("state: " + state);
	}
}
