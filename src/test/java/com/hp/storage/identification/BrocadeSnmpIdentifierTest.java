/*
 * Runs BrocadeSnmpIdentifier on agent data written as <address>.walk files into a temporary
 * folder, which the SnmpAgentDataDir system property points at during each test. process writes
 * one walk file, sets the node's working address to pick that file and identifies the node into
 * the shared state. Each test then checks the node name and the type, model and subtypes. The
 * cases are a switch that no cached node matches, a switch that matches a node already cached for
 * discovery, and an address with no walk file.
 */
package com.hp.storage.identification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.mx.core.controllers.MxNodeController;
import com.hp.mx.core.daemon.MxCoreTransaction;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.tools.identification.DeviceIdentificationData;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BrocadeSnmpIdentifierTest {
	@Rule
	public TemporaryFolder agents = new TemporaryFolder();

	/**
	 * JUnit creates a new instance of the class for each test method, so every test starts with a
	 * fresh node and identification state.
	 */
	private final MxNode node = new MxNode();
	private final DeviceIdentificationData state = new DeviceIdentificationData();

	@Before
	public void useAgentDir() {
		// Set before each test so the identifier looks for walk files in this test's temporary
		// folder, and cleared afterwards so the folder path does not stay set for later tests in
		// the same JVM.
		System.setProperty("SnmpAgentDataDir", agents.getRoot().getPath());
	}

	@After
	public void resetAgentDir() {
		System.clearProperty("SnmpAgentDataDir");
	}

	/** Agent data of a switch at the address, whose port 1 has WWN 20:00:00:00:00:00:<wwnEnd>. */
	private void process(String address, String wwnEnd, String sysName) throws Exception {
		// The lines give sysObjectID, sysName, a connUnit table value and the port WWN, whose last
		// two bytes are wwnEnd.
		Files.write(new File(agents.getRoot(), address + ".walk").toPath(), Arrays.asList(new String[] {
				".1.3.6.1.2.1.1.2.0 = OID: .1.3.6.1.4.1.1588.2.1.1.1",
				".1.3.6.1.2.1.1.5.0 = STRING: \"" + sysName + "\"",
				".1.3.6.1.3.94.1.7.1.3.16.0.0.0.0.0.0.1.0.0.0.0.0.0.0.0.1 = STRING: \"12\"",
				".1.3.6.1.4.1.1588.2.1.1.1.6.2.1.34.1 = Hex-STRING: 20 00 00 00 00 00 " + wwnEnd }), java.nio.charset.StandardCharsets.UTF_8);
		node.setWorkingAddress(address);
		new BrocadeSnmpIdentifier().processNode(node, state);
	}

	@Test
	public void unknownSwitchIsNamedBySysNameWithModelFromConnUnitTable() throws Exception {
		process("swnew", "0A 01", "fabricA");
		// No cached node has a matching WWN, so the name comes from the walked sysName.
		assertEquals("fabricA Switch Silkworm 3900 [Storage]",
				node.getNameString() + " " + state.getType() + " " + state.getModel() + " " + state.getSubTypes());
	}

	@Test
	public void switchMatchesKnownNodeByNodeWwn() throws Exception {
		MxNode known = new MxNode();
		known.setDeviceName("knownsw");
		// This durable name differs from the walked port WWN 20:00:00:00:00:00:0A:02 only in its
		// leading byte, so the test needs the identifier to relate the port WWN to this node WWN.
		// Name, model and subtypes then come from the known node, not from the sysName "other".
		known.setDurableName("10:00:00:00:00:00:0A:02");
		known.setDeviceType("Switch");
		known.setModel("M1");
		known.addDeviceSubType("SMI");
		MxNodeController.getDefaultController().addNodeToCacheForDiscovery(new MxCoreTransaction(), known);
		process("swknown", "0A 02", "other");
		assertEquals("knownsw Switch M1 [SMI]",
				node.getNameString() + " " + state.getType() + " " + state.getModel() + " " + state.getSubTypes());
	}

	@Test
	public void agentThatDoesNotAnswerIsATimeOut() {
		// No noagent.walk file exists in the folder, so the identifier gets no answer; it must
		// flag a time-out and leave the name empty.
		node.setWorkingAddress("noagent");
		new BrocadeSnmpIdentifier().processNode(node, state);
		assertTrue(state.isTimeOutOccurred());
		assertEquals("", node.getNameString());
	}
}
