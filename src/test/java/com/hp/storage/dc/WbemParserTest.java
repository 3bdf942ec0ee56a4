/*
 * Parses the shipped collection files and small malformed ones with WbemParser, checking the error
 * code and exact error text recorded in the returned WbemCollection.
 */
package com.hp.storage.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WbemParserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Every shipped collection file parses clean, and together they name all 12 handlers. */
	@Test
	public void shippedCollectionFilesParse() throws Exception {
		// A set of handler class names across all files, so a handler named in several files
		// counts once toward the expected 12.
		Set handlers = new HashSet();
		for (File f : new File("config/datacol/active").listFiles()) {
			WbemCollection wc = new WbemParser().parse(f.getPath());
			assertEquals(f + ": " + wc.getErrorTxt(), 0, wc.getError());
			assertEquals("CIM_ComputerSystem", wc.getInputClass());
			assertTrue(f.getName(), wc.getTraversals().length > 0 && wc.getProfileList().length > 0);
			for (Object h : wc.getDerivedPropertyHandlers())
				assertTrue((String) h, Class.forName((String) h).newInstance() instanceof DerivedPropertyHandler);
			handlers.addAll(wc.getDerivedPropertyHandlers());
		}
		assertEquals(12, handlers.size());
	}

	@Test
	public void strongStitchWithoutAssocAndRoleSetsError() throws Exception {
		WbemCollection wc = parse("<Stitch side=\"strong\" prop=\"Name\"/>");
		assertEquals(1, wc.getError());
		assertEquals("Not enough attributes for a strong stitch", wc.getErrorTxt());
	}

	@Test
	public void associationDataNeedsBothRoles() throws Exception {
		// Association properties with ThisRole but no ThatRole must be rejected.
		WbemCollection wc = parse("<AssocPropList><Prop name=\"SpaceConsumed\"/></AssocPropList><ThisRole>Dependent</ThisRole>");
		assertEquals(1, wc.getError());
		assertEquals("ThisRole and ThatRole not set for Association with data.", wc.getErrorTxt());
	}

	private WbemCollection parse(String traversalBody) throws Exception {
		// The fixed name bad.xml can be created once per test, because each test gets a fresh
		// TemporaryFolder; a second call within one test would fail.
		File f = tmp.newFile("bad.xml");
		FileWriter w = new FileWriter(f);
		w.write("<WBEMCollection><Name>bad</Name><InputClass>CIM_ComputerSystem</InputClass><Traversal>"
			+ "<AssocName>CIM_AllocatedFromStoragePool</AssocName>" + traversalBody
			+ "<ClassName>CIM_StoragePool</ClassName></Traversal></WBEMCollection>");
		w.close();
		return new WbemParser().parse(f.getPath());
	}
}
