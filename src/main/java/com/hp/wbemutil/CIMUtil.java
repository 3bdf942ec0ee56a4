package com.hp.wbemutil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.client.CIMOMHandle;

/**
 * Helpers for walking SMI-S profiles on a CIMOM.
 */
public class CIMUtil
{
	/** RegisteredName of the profiles the tools can collect and identify. */
	public static final Collection<String> SUPPORTED_SMI_PROFILES = Collections.unmodifiableList(
		Arrays.asList(new String[] { "Array", "Switch", "Storage Library", "FC HBA" }));

	/**
	 * associatorNames on the handle; a returned path without a namespace gets the namespace of
	 * the source path, so that it can be used for the next call.
	 */
	public static Enumeration associatorNames(CIMOMHandle handle, CIMObjectPath path, String assocClass,
		String resultClass, String role, String resultRole) throws CIMException
	{
		Vector result = new Vector();
		Enumeration e = handle.associatorNames(path, assocClass, resultClass, role, resultRole);
		while (e.hasMoreElements())
		{
			CIMObjectPath p = (CIMObjectPath) e.nextElement();
			// Changes the returned path in place. A path that already has a namespace keeps its
			// own.
			if (p.getNameSpace() == null)
				p.setNameSpace(path.getNameSpace());
			result.add(p);
		}
		// The whole association result is read before returning, and the caller gets a new
		// enumeration over the copy.
		return result.elements();
	}

	/** The paths of the CIM_RegisteredProfile instances (sub-profiles included) in the handle's interop namespace. */
	public static List getRegisteredProfiles(CIMOMHandle handle) throws CIMException
	{
		return Collections.list(handle.enumerateInstanceNames(new CIMObjectPath("CIM_RegisteredProfile")));
	}

	/** Removes from the list the profile paths whose RegisteredName is not in the supported collection. */
	public static void filterProfiles(CIMOMHandle handle, List profiles, Collection<String> supported) throws CIMException
	{
		for (Iterator i = profiles.iterator(); i.hasNext();)
		{
			// One getInstance per profile. A missing or NULL RegisteredName yields null, which
			// SUPPORTED_SMI_PROFILES never contains, so that profile is removed. The list must
			// allow Iterator.remove.
			CIMInstance profile = handle.getInstance((CIMObjectPath) i.next(), false, false, false, null);
			if (!supported.contains(getValue(profile, "RegisteredName")))
				i.remove();
		}
	}

	/** The top-level computer systems conforming to the profile. */
	public static List getManagedElements(CIMOMHandle handle, CIMObjectPath profile) throws CIMException
	{
		return getManagedElements(handle, profile, false);
	}

	/**
	 * The elements conforming to the profile: for an HBA profile every conforming element, else the
	 * computer systems that are no component of another system (CIM_ComponentCS).
	 */
	public static List getManagedElements(CIMOMHandle handle, CIMObjectPath profile, boolean isHba) throws CIMException
	{
		// A null result class keeps every conforming element, whatever its class.
		List elements = Collections.list(associatorNames(handle, profile, "CIM_ElementConformsToProfile",
			isHba ? null : "CIM_ComputerSystem", null, null));
		if (!isHba)
		{
			for (Iterator i = elements.iterator(); i.hasNext();)
			{
				// One CIM_ComponentCS association with this system as PartComponent makes it a
				// component, and it is dropped. All such associations are still fetched, because
				// associatorNames drains the enumeration.
				if (associatorNames(handle, (CIMObjectPath) i.next(), "CIM_ComponentCS", "CIM_ComputerSystem",
					"PartComponent", "GroupComponent").hasMoreElements())
					i.remove();
			}
		}
		return elements;
	}

	/** The value of the named property, or null when the instance lacks it or it is NULL. */
	public static Object getValue(CIMInstance instance, String name) throws CIMException
	{
		CIMProperty p = instance.getProperty(name);
		// Two null checks: the property absent from the instance, and a property with no value.
		return p == null || p.getValue() == null ? null : p.getValue().getValue();
	}
}
