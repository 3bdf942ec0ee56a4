/*
 * Drives WbemPersistenceConsumer directly with in-memory CIM instances and then reads the stored
 * rows back through DataOperations. The calls run in order: startNavigation, then startTraversal,
 * map and stopTraversal depth first, then stopNavigation. inst, trav, collect and row are shared
 * with the handler tests and TestCoreTest, and all of them draw ids from the one static counter
 * installed by ids.
 */
package com.hp.storage.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.mx.core.persistence.dataaccess.DataOperations;
import com.hp.mx.core.persistence.databean.CIM_ComputerSystem;
import com.hp.mx.core.persistence.databean.DataBean;
import com.hp.mx.core.persistence.databean.DataBeanFactory;

import java.util.Arrays;
import java.util.Collection;
import java.util.Vector;
import java.util.zip.CRC32;

import org.junit.BeforeClass;
import org.junit.Test;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;

/** Navigations fed to WbemPersistenceConsumer as WbemHarvester feeds them. */
public class PersistenceConsumerTest
{
	/**
	 * Property list for every traversal and collection. A property left out, such as SystemName,
	 * is not collected, and the rollback test depends on that.
	 */
	private static final String[] PROPS = { "Name", "DeviceID", "InstanceID", "Tag", "IdentifyingNumber",
		"ElementName", "NameFormat", "OperationalStatus", "PortType", "PackageRedundancy", "DataRedundancy",
		"Classifications", "VersionString" };
	private static long nId = 1000000;

	@BeforeClass
	public static void ids()
	{
		// Each new id is the next counter value. nId is never reset, so repeated calls from other
		// test classes keep ids unique across the run.
		DataOperations.setIdProvider(o -> Long.valueOf(nId++));
	}

	/** An instance from "Prop=value" texts; the first property is its key. */
	public static CIMInstance inst(String sClass, String... asProps)
	{
		Vector v = new Vector();
		// Splits each text at its first '=', so "IdentifyingNumber=" yields an empty string and
		// "OperationalStatus=3,2,3" yields one string value. Only the first property, added while
		// v is empty, is marked as key, and a call with no properties fails at subList.
		for (String s : asProps)
			v.add(new CIMProperty(s.substring(0, s.indexOf('=')), new CIMValue(s.substring(s.indexOf('=') + 1)), v.isEmpty()));
		return new CIMInstance(new CIMObjectPath(sClass, new Vector(v.subList(0, 1))), v);
	}

	public static WbemTraversal trav(String sAssoc, String sClass, WbemTraversal... deps)
	{
		WbemTraversal wt = new WbemTraversal();
		wt.setAssocName(sAssoc);
		wt.setClassName(sClass);
		wt.setThisRole("GroupComponent");
		wt.setThatRole("PartComponent");
		wt.setClassPropList(PROPS);
		// With no dependents this is an empty array, so walk stops at that level.
		wt.setDependents(deps);
		return wt;
	}

	/** Collects start through the traversals; links are {source, traversal, destination}. */
	public static void collect(CIMInstance start, WbemTraversal[] travs, Object[][] links, String... asHandlers) throws DCException
	{
		WbemCollection wc = new WbemCollection();
		wc.setName("test");
		wc.setInputClass("CIM_ComputerSystem");
		wc.setClassPropList(PROPS);
		wc.setDerivedPropertyHandlers(new Vector(Arrays.asList(asHandlers)));
		WbemPersistenceConsumer c = new WbemPersistenceConsumer();
		c.setTraceObject(new WbemTrace());
		c.startNavigation(wc, start.getObjectPath(), start, -1, -1);
		for (WbemTraversal wt : travs)
			walk(c, start, "CIM_ComputerSystem", wt, links, 1);
		c.stopNavigation(wc);
	}

	private static void walk(WbemPersistenceConsumer c, CIMInstance src, String sClass, WbemTraversal wt, Object[][] links, int n) throws DCException
	{
		c.startTraversal(sClass, src.getObjectPath(), wt, n);
		// Links are matched by object identity, so the instance in a link must be the very object
		// used as start or source, not an equal copy. Matches are mapped in link order, and each
		// mapped destination is walked through every dependent at depth n + 1.
		for (Object[] link : links)
			if (link[0] == src && link[1] == wt)
			{
				c.map(null, (CIMInstance) link[2], sClass, wt, n);
				for (WbemTraversal dep : wt.getDependents())
					walk(c, (CIMInstance) link[2], wt.getClassName(), dep, links, n + 1);
			}
		// Runs even when no link matched, so every startTraversal gets its stopTraversal.
		c.stopTraversal(sClass, wt, n);
	}

	/** The stored rows of a class with that attribute value. */
	public static Collection rows(String sClass, String sAttribute, String sValue) throws Exception
	{
		DataBean finder = DataBeanFactory.createDataBean(sClass);
		finder.setAttribute(sAttribute, sValue);
		return new DataOperations().read(finder);
	}

	public static DataBean row(String sClass, String sAttribute, String sValue) throws Exception
	{
		// Throws NoSuchElementException when no row matches.
		return (DataBean) rows(sClass, sAttribute, sValue).iterator().next();
	}

	@Test
	public void secondCollectionUpdatesTheRowsItStoredBefore() throws Exception
	{
		WbemTraversal tPort = trav("CIM_SystemDevice", "CIM_NetworkPort");
		CIMInstance cs = inst("CIM_ComputerSystem", "Name=UPD1");
		collect(cs, new WbemTraversal[] { tPort }, new Object[][] { { cs, tPort, inst("CIM_NetworkPort", "DeviceID=UPD1-P", "OperationalStatus=2") } });
		// The LUID from the first run lets the test check that the second run updated that row
		// rather than inserting another.
		Object luid = row("CIM_NetworkPort", "DeviceID", "UPD1-P").getAttribute("NetworkPort_LUID");
		collect(cs, new WbemTraversal[] { tPort }, new Object[][] { { cs, tPort, inst("CIM_NetworkPort", "DeviceID=UPD1-P", "OperationalStatus=6") } });
		assertEquals(1, rows("CIM_ComputerSystem", "Name", "UPD1").size());
		assertEquals(1, rows("CIM_NetworkPort", "DeviceID", "UPD1-P").size());
		DataBean port = row("CIM_NetworkPort", "DeviceID", "UPD1-P");
		assertEquals(luid, port.getAttribute("NetworkPort_LUID"));
		assertEquals("6", port.getAttribute("OperationalStatus"));
		assertEquals(1, ((CIM_ComputerSystem) row("CIM_ComputerSystem", "Name", "UPD1")).getPorts().size());
	}

	@Test
	public void failedNavigationRollsBackWhatItWrote() throws Exception
	{
		CIMInstance cs = inst("CIM_ComputerSystem", "Name=RB1", "OperationalStatus=2");
		collect(cs, new WbemTraversal[0], new Object[0][]);
		WbemTraversal tPort = trav("CIM_SystemDevice", "CIM_NetworkPort", trav("CIM_ElementSoftwareIdentity", "CIM_SoftwareIdentity"));
		CIMInstance cs2 = inst("CIM_ComputerSystem", "Name=RB1", "OperationalStatus=3");
		try
		{
			// SystemName, the port's key here, is not collected, so the traversal from the port
			// finds no stored source: fatal after the system was updated and the port inserted
			collect(cs2, new WbemTraversal[] { tPort }, new Object[][] { { cs2, tPort, inst("CIM_NetworkPort", "SystemName=RB1", "DeviceID=RB1-P") } });
			// fail raises an AssertionError, which the DCException catch does not take, so a
			// collection that succeeds fails the test.
			fail();
		}
		catch (DCException e)
		{
			assertEquals(38, e.getErrCode());
		}
		// After error 38, neither the inserted port nor the system update may remain; the status
		// is back to the 2 stored by the first run.
		assertTrue(rows("CIM_NetworkPort", "DeviceID", "RB1-P").isEmpty());
		assertEquals("2", row("CIM_ComputerSystem", "Name", "RB1").getAttribute("OperationalStatus"));
	}

	@Test
	public void overlongValueKeepsItsTailWithCrc32() throws Exception
	{
		char[] ac = new char[300];
		Arrays.fill(ac, 'x');
		String sLong = "LONG1" + new String(ac);
		collect(inst("CIM_ComputerSystem", "Name=LONG1", "ElementName=" + sLong), new WbemTraversal[0], new Object[0][]);
		CRC32 crc = new CRC32();
		crc.update(sLong.getBytes());
		// Worked numbers: sLong has 305 characters. The expected value appends its decimal CRC32
		// and keeps the last 256 characters, so the first 49 characters plus one per CRC digit are
		// dropped, LONG1 included.
		String sStored = sLong + crc.getValue();
		assertEquals(sStored.substring(sStored.length() - 256), row("CIM_ComputerSystem", "Name", "LONG1").getAttribute("ElementName"));
	}
}
