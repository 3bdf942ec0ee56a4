/*
 * Tests SMIIdentification of a CIMOM proxy against the CimomServer stub serving a repository file.
 * Devices are looked up by durable name, and their management paths (MROs) are counted through the
 * default MpoController. The main test identifies the sample repository and checks the array,
 * switch and library nodes. It then runs further passes against altered copies: one where profile
 * enumeration fails and one where the library is no longer reported. Other tests cover an
 * unreachable CIMOM and the choice of management URL.
 */
package com.hp.storage.identification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.hp.mx.core.controllers.MpoController;
import com.hp.mx.core.controllers.MxNodeController;
import com.hp.mx.core.daemon.MxCoreTransaction;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.MxUndefinedNodeException;
import com.hp.mx.core.objectmodel.MxGUID;
import com.hp.mx.core.tools.identification.DeviceIdentificationData;
import com.hp.mx.core.wmiproxymanager.CIMOMMAO;
import com.hp.mx.core.wmiproxymanager.CIMOMMRO;

import examples.IdentifyNodeExample;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SMIIdentificationTest {
	/**
	 * Both are process-wide defaults, so nodes and MROs added here stay for later tests in the
	 * same JVM.
	 */
	private static final MxNodeController NODES = MxNodeController.getDefaultController();
	private static final MpoController MPOS = MpoController.getDefaultController();

	/**
	 * Port 0 lets the system pick an unused port. The socket is closed at once so the CIMOM stub
	 * can bind the port, and getLocalPort still gives the port after close.
	 */
	private static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		s.close();
		return s.getLocalPort();
	}

	/**
	 * Identification runs on the node the controller holds under the proxy's key; the returned
	 * list is the identifier's target status after the run.
	 */
	private static List identify(MxNode proxy, DeviceIdentificationData state) throws Exception {
		SMIIdentification smi = new SMIIdentification();
		smi.identifyNode(NODES.getNodeByKey(proxy.getDeviceKey()), state);
		return smi.getCurTargetStatus();
	}

	private static MxNode device(String durableName) throws Exception {
		return NODES.getNodeByDurableName(new MxCoreTransaction(), durableName, false);
	}

	private static int mroCount(String durableName) throws Exception {
		return MPOS.getListofManagementPathsManaging(new MxCoreTransaction(), device(durableName).getGUID()).size();
	}

	// MRO counts of the array, the switch and the library
	private static List mroCounts() throws Exception {
		return Arrays.asList(new Integer[] {
				mroCount("50001FE150014410"), mroCount("100000051E0A1B2C"), mroCount("LIB0012345") });
	}

	// identifies the proxy once against a CIMOM serving the given repository text
	private static void identifyAgainst(MxNode proxy, int port, String repo) throws Exception {
		File f = File.createTempFile("cimom", ".repo");
		f.deleteOnExit();
		Files.write(f.toPath(), repo.getBytes("UTF-8"));
		// The server is stopped in finally so the port is free again for the next start on the
		// same port.
		cimom.CimomServer server = cimom.CimomServer.start(port, f.getPath());
		try {
			identify(proxy, new DeviceIdentificationData());
		} finally {
			server.stop();
		}
	}

	@Test
	public void identifiesDevicesThenMergesAndDropsTheMroOfAGoneDevice() throws Exception {
		int port = freePort();
		MxNode proxy = IdentifyNodeExample.addProxy("smi-proxy", port);
		cimom.CimomServer server = cimom.CimomServer.start(port, "stubs/cimom/sample.repo");
		DeviceIdentificationData state = new DeviceIdentificationData();
		try {
			identify(proxy, state);
		} finally {
			server.stop();
		}
		assertEquals("Server", state.getType());
		MxNode eva = device("50001FE150014410");
		assertEquals("EVA1 Storage [SMI, Storage] EVA-DC2 Disk Array https://evamgmt.example:2372/",
				eva.getNameString() + " " + eva.getDeviceType() + " " + eva.getDeviceSubTypes() + " " + eva.getModel()
						+ " " + eva.getClientAttribute("SMI_S_ManagementURL"));
		assertEquals("Switch FCS-4016 FC Switch", device("100000051E0A1B2C").getDeviceType() + " " + device("100000051E0A1B2C").getModel());
		assertEquals("tapelib1 TapeLibrary", device("LIB0012345").getNameString() + " " + device("LIB0012345").getDeviceType());
		// After the first pass each of the three devices has one MRO.
		assertEquals(Arrays.asList(new Integer[] { 1, 1, 1 }), mroCounts());

		// the CIMOM fails the registered-profile enumeration: no MRO is dropped
		String repo = new String(Files.readAllBytes(new File("stubs/cimom/sample.repo").toPath()), "UTF-8");
		// With the class renamed, the stub answers the enumeration of CIM_RegisteredProfile with
		// CIM_ERR_INVALID_CLASS, and this failed pass must not be read as all devices being gone.
		identifyAgainst(proxy, port, repo.replace("CIM_RegisteredProfile", "Other_RegisteredProfile"));
		assertEquals(Arrays.asList(new Integer[] { 1, 1, 1 }), mroCounts());

		// an MRO on this CIMOM whose node is gone does not stop the cleanup
		CIMOMMRO orphan = new CIMOMMRO();
		// The orphan is hosted by the proxy's first CIMOMMAO, so the cleanup of this CIMOM reaches
		// it.
		orphan.setMao((CIMOMMAO) MPOS.getListofManagementPathsHosted(new MxCoreTransaction(), proxy.getGUID()).get(0));
		orphan.addProfile("Array");
		orphan.setNodeGUID(new MxGUID(999));
		MPOS.addMpo(new MxCoreTransaction(), orphan);

		// the CIMOM no longer reports the library
		String smaller = repo.replace("instance root/interop CIM_ElementConformsToProfile\n"
				+ "key ConformantStandard ref @pLibrary\nkey ManagedElement ref @lib\n", "");
		// Fails early if the text above no longer matches the repository, since then nothing would
		// be removed.
		assertNotEquals(repo, smaller);
		identifyAgainst(proxy, port, smaller);
		// Only the library's MRO is dropped; the array and the switch keep theirs.
		assertEquals(Arrays.asList(new Integer[] { 1, 1, 0 }), mroCounts());
		try {
			// The later pass must update the existing array node. A node named EVA1-1 would mean a
			// duplicate was added; the lookup throws MxUndefinedNodeException when no such node
			// exists.
			NODES.getNodeByNodeOrHostName("EVA1-1", false);
			fail("a second node for the array");
		} catch (MxUndefinedNodeException expected) {
		}
	}

	@Test
	public void unreachableCimomGivesNoDevices() throws Exception {
		// No server is started on this port, so the connection fails: the status holds only the
		// done marker, the proxy manages nothing and its type stays null.
		MxNode proxy = IdentifyNodeExample.addProxy("dead-proxy", freePort());
		DeviceIdentificationData state = new DeviceIdentificationData();
		assertEquals(Arrays.asList(new String[] { "smi.stidentifdone" }), identify(proxy, state));
		assertEquals(0, MPOS.getListofManagementPathsManaged(new MxCoreTransaction(), proxy.getGUID()).size());
		assertEquals(null, state.getType());
	}

	@Test
	public void preferredManagementUrlIsHttpsThenHttpThenOther() {
		ArrayList[] urls = { new ArrayList(Arrays.asList(new String[] { "127.0.0.9", "http://a/", "HTTPS://b/", "https://c/" })),
				new ArrayList(Arrays.asList(new String[] { "cli", "web", "secure web", "other" })) };
		MxNode node = new MxNode();
		SMIIdentificationUtil.setPreferredManagementURL(node, urls, "SMI_S");
		assertEquals("HTTPS://b/ secure web", node.getClientAttribute("SMI_S_ManagementURL") + " "
				+ node.getClientAttribute("SMI_S_ManagementURLName"));
	}
}
