// Stand-in for the management server's data store access: one in-memory store for the process,
// holding DataBean rows (CIM class, LUID, attributes, association sets).
// - beginTransaction records the state of every row; rollbackTransaction puts it back, so what the
//   transaction wrote is undone. commitTransaction drops association rows that no bean links any
//   more and writes each row the transaction stored to standard output ("+" new, "*" updated),
//   with one more line per association set of the row:
//     DataOperations commit: 2 rows
//       + CIM_ComputerSystem#102 {CreationClassName=..., Name=..., nodeID=-1, r_PortCount=4, ...}
//           cim_systemdevice/cim_networkport/groupcomponent -> [CIM_NetworkPort#103]
// - read(example) returns the rows of the example's class whose attributes equal every attribute
//   set on the example; read(example, true) compares the values without case (stitching matches
//   values reported by different devices).
// - insert gives a row a LUID from the IdentityProvider of setIdProvider, kept under the bean's
//   generatedKeyField(). insertOrUpdate and saveOrUpdate keep a stored bean as it is, or update
//   the row of the same class, nodeID and snapshotID whose CIM key and reference attributes equal
//   the bean's (all its attributes when it has none), copying the bean's attributes onto it; else
//   they insert the bean.
// Reads hand out the stored beans themselves, so what a caller changes on them is what is stored.
package com.hp.mx.core.persistence.dataaccess;

import com.hp.mx.core.persistence.databean.DataBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataOperations
{
	/** CIM key property names of the stored classes (lower case). */
	private static final List KEYS = Arrays.asList(new String[] { "creationclassname", "name",
		"systemcreationclassname", "systemname", "deviceid", "tag", "instanceid", "identifyingnumber",
		"vendor", "version" });
	/** Attributes whose column is 64 characters wide (their CIM MaxLen); all others hold 256. */
	private static final List SHORT_COLUMNS = Arrays.asList(new String[] { "caption", "deviceid",
		"identifyingnumber", "version" });

	private static final List rows = new ArrayList();
	private static IdentityProvider idProvider = null;

	/** Each row's {attributes, association sets} at beginTransaction; null with no transaction. */
	private Map before = null;
	private Set written = new LinkedHashSet();

	public DataOperations()
	{
	}

	/** The in-memory store needs no connection, so the flag changes nothing. */
	public DataOperations(boolean bFlag) throws DataAccessException
	{
	}

	public static void setIdProvider(IdentityProvider provider)
	{
		idProvider = provider;
	}

	/** The in-memory store uses no database connections. */
	public static void setConnectionProvider(Object provider)
	{
	}

	public void beginTransaction() throws DataAccessException
	{
		synchronized (rows)
		{
			if (before != null)
				throw new DataAccessException("a transaction is already open");
			before = new LinkedHashMap();
			for (Iterator it = rows.iterator(); it.hasNext();)
			{
				DataBean db = (DataBean) it.next();
				before.put(db, state(db));
			}
			written.clear();
		}
	}

	private static List state(DataBean db)
	{
		Map assocs = new LinkedHashMap();
		for (Iterator it = db.getAssociationMap().entrySet().iterator(); it.hasNext();)
		{
			Map.Entry e = (Map.Entry) it.next();
			assocs.put(e.getKey(), new LinkedHashSet((Set) e.getValue()));
		}
		return Arrays.asList(new Object[] { new LinkedHashMap(db.getAttributes()), assocs });
	}

	public void commitTransaction() throws DataAccessException
	{
		synchronized (rows)
		{
			if (before == null)
				throw new DataAccessException("no transaction is open");
			Set linked = new HashSet();
			for (Iterator it = rows.iterator(); it.hasNext();)
				for (Iterator i = ((DataBean) it.next()).getAssociationMap().values().iterator(); i.hasNext();)
					linked.addAll((Set) i.next());
			List stored = new ArrayList();
			for (Iterator it = rows.iterator(); it.hasNext();)
			{
				DataBean db = (DataBean) it.next();
				if (isAssociation(db) && !linked.contains(db))
					it.remove();
				else if (written.contains(db) || !state(db).equals(before.get(db)))
					stored.add(db);
			}
			System.out.println("DataOperations commit: " + stored.size() + " rows");
			for (Iterator it = stored.iterator(); it.hasNext();)
			{
				DataBean db = (DataBean) it.next();
				System.out.println("  " + (before.containsKey(db) ? "* " : "+ ") + db + " " + db.getAttributes());
				for (Iterator i = db.getAssociationMap().entrySet().iterator(); i.hasNext();)
				{
					Map.Entry e = (Map.Entry) i.next();
					if (!((Set) e.getValue()).isEmpty())
						System.out.println("      " + e.getKey() + " -> " + e.getValue());
				}
			}
			before = null;
		}
	}

	/** Rolls back the open transaction; with none open (after a commit or a rollback) nothing happens. */
	public void rollbackTransaction() throws DataAccessException
	{
		synchronized (rows)
		{
			if (before == null)
				return;
			rows.clear();
			rows.addAll(before.keySet());
			for (Iterator it = before.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry e = (Map.Entry) it.next();
				DataBean db = (DataBean) e.getKey();
				List l = (List) e.getValue();
				db.getAttributes().clear();
				db.getAttributes().putAll((Map) l.get(0));
				db.getAssociationMap().clear();
				db.getAssociationMap().putAll((Map) l.get(1));
			}
			before = null;
		}
	}

	/** Ends this instance's use of the store, rolling back a transaction left open. */
	public void close() throws DataAccessException
	{
		rollbackTransaction();
	}

	public Collection read(DataBean example) throws DataAccessException
	{
		return read(example, false);
	}

	public Collection read(DataBean example, boolean bIgnoreCase) throws DataAccessException
	{
		List found = new ArrayList();
		synchronized (rows)
		{
			for (Iterator it = rows.iterator(); it.hasNext();)
			{
				DataBean db = (DataBean) it.next();
				if (matches(db, example, example.getAttributes().keySet(), bIgnoreCase))
					found.add(db);
			}
		}
		return found;
	}

	/** Same class and equal values of the named attributes (references: the same bean). */
	private static boolean matches(DataBean db, DataBean example, Collection names, boolean bIgnoreCase)
	{
		if (!String.valueOf(db.getCimClass()).equalsIgnoreCase(example.getCimClass()))
			return false;
		for (Iterator it = names.iterator(); it.hasNext();)
		{
			String sName = (String) it.next();
			Object a = db.getAttribute(sName);
			Object b = example.getAttribute(sName);
			if (a == b)
				continue;
			if (a == null || b == null || a instanceof DataBean || b instanceof DataBean)
				return false;
			if (bIgnoreCase ? !a.toString().equalsIgnoreCase(b.toString()) : !a.toString().equals(b.toString()))
				return false;
		}
		return true;
	}

	private static boolean isAssociation(DataBean db)
	{
		for (Iterator it = db.getAttributes().values().iterator(); it.hasNext();)
			if (it.next() instanceof DataBean)
				return true;
		return false;
	}

	public Long insert(DataBean db) throws DataAccessException
	{
		if (idProvider == null)
			throw new DataAccessException("no IdentityProvider set (DataOperations.setIdProvider)");
		Long lLuid = idProvider.identity(db);
		db.setAttribute(db.generatedKeyField(), lLuid);
		synchronized (rows)
		{
			rows.add(db);
			written.add(db);
		}
		return lLuid;
	}

	public DataBean insertOrUpdate(DataBean db) throws DataAccessException
	{
		synchronized (rows)
		{
			if (rows.contains(db))
			{
				written.add(db);
				return db;
			}
			Collection names = db.getAttributes().keySet();
			List keys = new ArrayList();
			for (Iterator it = names.iterator(); it.hasNext();)
			{
				String sName = (String) it.next();
				if (KEYS.contains(sName.toLowerCase()) || db.getAttribute(sName) instanceof DataBean)
					keys.add(sName);
			}
			if (keys.isEmpty())
				keys.addAll(names);
			keys.add("nodeID");
			keys.add("snapshotID");
			for (Iterator it = rows.iterator(); it.hasNext();)
			{
				DataBean row = (DataBean) it.next();
				if (matches(row, db, keys, false))
				{
					row.getAttributes().putAll(db.getAttributes());
					written.add(row);
					return row;
				}
			}
			insert(db);
			return db;
		}
	}

	public void saveOrUpdate(DataBean db) throws DataAccessException
	{
		insertOrUpdate(db);
	}

	public int getMaxLengthOfAttribute(DataBean db, String sName)
	{
		return SHORT_COLUMNS.contains(sName.toLowerCase()) ? 64 : 256;
	}
}
