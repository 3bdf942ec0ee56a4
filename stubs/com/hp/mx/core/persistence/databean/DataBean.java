// Stand-in for the management server's data bean: one row of the data store (see DataOperations).
// A bean has its CIM class name, attributes (CIM values as their text, derived values, the LUID, and
// for an association row the beans at its roles) and association sets, each kept under its
// association name, destination class and the role this bean plays. A set holds either the linked
// beans themselves or association beans whose role attributes point at them. The typed CIM_*
// subclasses read their linked beans through getLinked.
package com.hp.mx.core.persistence.databean;

import com.hp.mx.core.persistence.dataaccess.DataAccessException;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

public class DataBean
{
	private final String sCimClass;
	/** Attribute values by name, the names compared without case as CIM property names are. */
	private final Map attributes = new TreeMap(String.CASE_INSENSITIVE_ORDER);
	private final Map associations = new LinkedHashMap();
	/** For an association bean made by createAssociation: the set addAssociation puts it in. */
	private String sAssocKey = null;

	public DataBean(String sCimClass)
	{
		this.sCimClass = sCimClass;
	}

	public String getCimClass()
	{
		return sCimClass;
	}

	/** The attribute holding the LUID: the class name without "CIM_" and "_LUID" appended. */
	public String generatedKeyField()
	{
		return (sCimClass.startsWith("CIM_") ? sCimClass.substring(4) : sCimClass) + "_LUID";
	}

	public Object getAttribute(String sName)
	{
		return attributes.get(sName);
	}

	/** Sets an attribute; a null value removes it. */
	public void setAttribute(String sName, Object value)
	{
		if (value == null)
			attributes.remove(sName);
		else
			attributes.put(sName, value);
	}

	/** The live attribute map, which DataOperations reads, records and restores. */
	public Map getAttributes()
	{
		return attributes;
	}

	/** The live association sets by key "association/class/role" (lower case). */
	public Map getAssociationMap()
	{
		return associations;
	}

	private static String key(String sAssoc, String sClass, String sRole)
	{
		return (sAssoc + "/" + sClass + "/" + sRole).toLowerCase();
	}

	private Set set(String sKey)
	{
		Set s = (Set) associations.get(sKey);
		if (s == null)
			associations.put(sKey, s = new LinkedHashSet());
		return s;
	}

	/** The live set of beans linked through association sAssoc to class sClass, this bean at sRole. */
	public Set getAssociations(String sAssoc, String sClass, String sRole) throws DataAccessException
	{
		return set(key(sAssoc, sClass, sRole));
	}

	public void clearAssociations(String sAssoc, String sClass, String sRole) throws DataAccessException
	{
		associations.remove(key(sAssoc, sClass, sRole));
	}

	/** A new association bean (class sAssoc) that addAssociation will put in that set of this bean. */
	public DataBean createAssociation(String sAssoc, String sClass, String sRole)
	{
		DataBean db = DataBeanFactory.createDataBean(sAssoc);
		db.sAssocKey = key(sAssoc, sClass, sRole);
		return db;
	}

	/**
	 * Adds an association bean to this bean: to the set createAssociation named, or else to the set
	 * of its class, the class of the bean at its other role and the role that holds this bean.
	 */
	public void addAssociation(DataBean dbAssoc) throws DataAccessException
	{
		String sKey = dbAssoc.sAssocKey;
		if (sKey == null)
		{
			String sRole = null;
			String sClass = null;
			for (Iterator it = dbAssoc.attributes.entrySet().iterator(); it.hasNext();)
			{
				Entry e = (Entry) it.next();
				if (e.getValue() == this)
					sRole = (String) e.getKey();
				else if (e.getValue() instanceof DataBean)
					sClass = ((DataBean) e.getValue()).sCimClass;
			}
			sKey = key(dbAssoc.sCimClass, sClass, sRole);
		}
		set(sKey).add(dbAssoc);
	}

	/**
	 * The beans of CIM class sClass linked to this bean by any of its association sets: the members
	 * of the sets, and for association beans the beans at their roles other than this one.
	 */
	public Set getLinked(String sClass)
	{
		Set linked = new LinkedHashSet();
		for (Iterator it = associations.values().iterator(); it.hasNext();)
			for (Iterator i = ((Set) it.next()).iterator(); i.hasNext();)
			{
				DataBean db = (DataBean) i.next();
				boolean bAssoc = false;
				for (Iterator v = db.attributes.values().iterator(); v.hasNext();)
				{
					Object o = v.next();
					if (o instanceof DataBean)
					{
						bAssoc = true;
						if (o != this && sClass.equalsIgnoreCase(((DataBean) o).sCimClass))
							linked.add(o);
					}
				}
				if (!bAssoc && sClass.equalsIgnoreCase(db.sCimClass))
					linked.add(db);
			}
		return linked;
	}

	protected String text(String sName)
	{
		Object o = attributes.get(sName);
		return o == null ? null : o.toString();
	}

	/** An integer attribute; null when unset or not a number. */
	protected Integer integer(String sName)
	{
		try
		{
			return Integer.valueOf(text(sName));
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	/** A uint16 attribute; -1 when unset or not a number. */
	protected short shortValue(String sName)
	{
		Integer n = integer(sName);
		return n == null ? -1 : n.shortValue();
	}

	/**
	 * A uint16 array attribute, stored as its CIM value text ("2,3"); null when unset. Values above
	 * 32767 (vendor-reserved codes) wrap to negative shorts.
	 */
	protected Short[] shorts(String sName)
	{
		String s = text(sName);
		if (s == null || s.length() == 0)
			return null;
		String[] as = s.split(",");
		Short[] an = new Short[as.length];
		for (int i = 0; i < as.length; i++)
			an[i] = Short.valueOf((short) Integer.parseInt(as[i].trim()));
		return an;
	}

	/** Class and LUID, e.g. CIM_NetworkPort#105. */
	public String toString()
	{
		return sCimClass + "#" + attributes.get(generatedKeyField());
	}
}
