/*
 * Checks collection end to end against the sample CIMOM in three ways. TestCore's main is run for
 * every supported profile. WbemDispatcher is given a hand-built CIMOM access object and item list.
 * WbemHarvester runs method 2 into TestConsumer. collect reduces a dispatcher run to the return
 * code, the uncollected items and the message ids in one string, so tests compare it character for
 * character. Tests that need a different repository start a second server on a port found free
 * just before.
 */
package com.hp.storage.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.objectmodel.MxGUID;
import com.hp.mx.core.tools.datacollection.collectors.CollectorControls;
import com.hp.mx.core.tools.datacollection.rmi.DcController;
import com.hp.mx.core.wmiproxymanager.CIMOMMAO;
import com.hp.mx.core.wmiproxymanager.CIMOMMRO;
import com.hp.mx.nodesecurity.MxCredential;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.client.CIMClient;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class TestCoreTest
{
	private static cimom.CimomServer server;

	@BeforeClass
	public static void start() throws Exception
	{
		server = cimom.CimomServer.start(5988, "stubs/cimom/sample.repo");
	}

	@AfterClass
	public static void stop()
	{
		server.stop();
	}

	@Test
	public void collectsEverySupportedDevice() throws Exception
	{
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// System.out is swapped for a buffer and restored in finally, so a failing main does not
		// leave output captured.
		System.setOut(new PrintStream(out, true));
		try
		{
			TestCore.main(new String[] { "127.0.0.1", "5988", "root/interop", "admin", "admin123" });
		}
		finally
		{
			System.setOut(old);
		}
		String s = out.toString();
		// Each profile is expected indented by two spaces and followed by '['.
		for (String sProfile : new String[] { "Array[", "Switch[", "Storage Library[", "FC HBA[" })
			assertTrue(sProfile, s.contains("  " + sProfile));
		assertTrue(s.contains("Collection complete: 0"));
		// (?s) lets .* cross line breaks, so any "Collection complete" count starting with a digit
		// other than 0, such as 5 or 10, fails the test.
		assertFalse(s, s.matches("(?s).*Collection complete: [^0].*"));
		assertTrue(s.contains("TEST CORE COMPLETE"));
	}

	/** Collects the sample array through the dispatcher as TestCore does; returns rc, uncollected, message ids. */
	private static String collect(int nPort, String sPassword, String... asItems)
	{
		CIMOMMAO mao = new CIMOMMAO();
		mao.setIPAddress("127.0.0.1");
		mao.setPortNumber(nPort);
		mao.setProtocol("http");
		mao.setInteropNameSpace("root/interop");
		mao.setNodeCredential(new MxCredential("127.0.0.1", "WBEM", "admin", sPassword));
		CIMOMMRO mro = new CIMOMMRO();
		mro.setMao(mao);
		mro.setNameSpace("root/EVA");
		mro.setCimCSPath("root/EVA:HPEVA_StorageSystem.Name=\"50001FE150014410\"");
		mro.setNodeGUID(new MxGUID(-1));
		CollectorControls cc = new CollectorControls();
		cc.setDev(new MxNode());
		cc.setCimomMro(mro);
		cc.setDcItemList(new ArrayList(Arrays.asList(asItems)));
		cc.setDcController(DcController.getDefaultController());
		WbemDispatcher wd = new WbemDispatcher();
		int nErr = wd.performCollection(cc);
		// Example result: return code, uncollected item list and message id list, each as its
		// toString, joined by single spaces.
		return nErr + " " + wd.getUncollectedList() + " " + wd.getMessageIDs();
	}

	@Test
	public void connectionFailuresKeepEveryItemUncollected() throws Exception
	{
		// Both failures return 5 and leave both items uncollected; only the second message id
		// tells access denial apart from no response.
		assertEquals("5 [SmiCommon, SmiArray] [detachedDc.SMI, detachedDc.AccessDenied,  ]",
				collect(5988, "wrong", "SmiCommon", "SmiArray"));
		// Binding port 0 takes a free port from the system; closing it at once leaves that port
		// with nothing listening.
		ServerSocket free = new ServerSocket(0);
		int nFree = free.getLocalPort();
		free.close();
		assertEquals("5 [SmiCommon, SmiArray] [detachedDc.SMI, detachedDc.NoResponse,  ]",
				collect(nFree, "admin123", "SmiCommon", "SmiArray"));
	}

	@Test
	public void missingOrBadCollectionFileEndsWith3() throws Exception
	{
		// An item with no collection file returns 3, stays uncollected and gives null message ids.
		assertEquals("3 [NoSuchItem] null", collect(5988, "admin123", "NoSuchItem"));
		File home = Files.createTempDirectory("mxhome").toFile();
		File active = new File(home, "DATACOL/active");
		active.mkdirs();
		FileWriter w = new FileWriter(new File(active, "BadStitch.xml"));
		w.write("<WBEMCollection><Name>Bad</Name><Traversal><AssocName>CIM_SystemDevice</AssocName>"
				+ "<ClassName>CIM_StorageVolume</ClassName><Stitch side=\"middle\" prop=\"Name\"/></Traversal></WBEMCollection>");
		w.close();
		// The test relies on mx.home to find DATACOL/active/BadStitch.xml, whose Stitch has side
		// middle. It is cleared in finally so later tests see the default.
		System.setProperty("mx.home", home.getPath());
		try
		{
			assertEquals("3 [BadStitch] null", collect(5988, "admin123", "BadStitch"));
		}
		finally
		{
			System.clearProperty("mx.home");
		}
	}

	@Test
	public void method2FeedsTheSnapshotAndMapsEveryDestination() throws Exception
	{
		// Reinstalls the shared id provider, since rows are read back through the persistence
		// layer below.
		PersistenceConsumerTest.ids();
		CIMClient cc = WbemHarvester.connect("127.0.0.1", "5988", "root/EVA", "admin", "admin123", false);
		CIMObjectPath pArray = new CIMObjectPath("root/EVA:HPEVA_StorageSystem.Name=\"50001FE150014410\"");
		// The 7 here is the snapshot id the volume rows are read back by, and the trailing 2 is
		// the method the test name refers to.
		new WbemHarvester(new WbemParser().parse("config/datacol/active/SmiArray.xml"), new TestConsumer())
				.collectFromDevice(cc, pArray, -1, 7, new WbemTrace(), "eva", null, 2);
		com.hp.mx.core.persistence.databean.DataBean finder =
				com.hp.mx.core.persistence.databean.DataBeanFactory.createDataBean("CIM_StorageVolume");
		finder.setAttribute("snapshotID", "7");
		assertFalse(new com.hp.mx.core.persistence.dataaccess.DataOperations().read(finder).isEmpty());

		// one association instance with two ports: the second port gets no association data
		File repo = File.createTempFile("ternary", ".repo");
		FileWriter w = new FileWriter(repo);
		// Besides GroupComponent and PartComponent, the association instance carries a third
		// reference, OtherComponent to p2, and one property, Note.
		w.write("user admin admin123\nclass CIM_ComputerSystem\nclass CIM_NetworkPort\nclass CIM_SystemDevice\n"
				+ "instance root/t CIM_ComputerSystem cs\nkey Name string T1\n"
				+ "instance root/t CIM_NetworkPort p1\nkey DeviceID string P1\n"
				+ "instance root/t CIM_NetworkPort p2\nkey DeviceID string P2\n"
				+ "instance root/t CIM_SystemDevice\nkey GroupComponent ref @cs\nkey PartComponent ref @p1\n"
				+ "key OtherComponent ref @p2\nprop Note string n\n");
		w.close();
		ServerSocket free = new ServerSocket(0);
		int nFree = free.getLocalPort();
		free.close();
		cimom.CimomServer other = cimom.CimomServer.start(nFree, repo.getPath());
		try
		{
			WbemTraversal wt = PersistenceConsumerTest.trav("CIM_SystemDevice", "CIM_NetworkPort");
			// Without ThatRole the traversal does not name the destination's role, which is the
			// case this three-reference association exercises.
			wt.setThatRole(null);
			wt.setAssocPropList(new String[] { "Note" });
			wt.setClassKeyList(new String[] { "DeviceID" });
			WbemCollection wc = new WbemCollection();
			wc.setTraversals(new WbemTraversal[] { wt });
			cc = WbemHarvester.connect("127.0.0.1", "" + nFree, "root/t", "admin", "admin123", false);
			// No assertion follows: the run passes if collectFromDevice completes without
			// throwing.
			new WbemHarvester(wc, new TestConsumer()).collectFromDevice(cc,
					new CIMObjectPath("root/t:CIM_ComputerSystem.Name=\"T1\""), -1, -1, new WbemTrace(), "t", null, 2);
		}
		finally
		{
			other.stop();
			repo.delete();
		}
	}
}
