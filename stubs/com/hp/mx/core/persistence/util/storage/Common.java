// Stand-in for the management server's storage helpers for derived properties: the G port type,
// WWN formatting, and reading versions from CIM_SoftwareIdentity beans (VersionString, else
// MajorVersion.MinorVersion.RevisionNumber.BuildNumber; Classifications 2 driver, 10 firmware,
// 11 BIOS/FCode).
package com.hp.mx.core.persistence.util.storage;

import com.hp.mx.core.persistence.databean.DataBean;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public class Common
{
	/** The name CIM_NetworkPort.getPortType() gives a G (generic, not yet in use) port. */
	public static final String PORT_TYPE_G = "G";

	/**
	 * A WWN as colon-separated upper-case hex pairs, e.g. "2000001b32a0b1c2" and "20-00-00-1B-32-A0-B1-C2"
	 * both give "20:00:00:1B:32:A0:B1:C2"; null stays null.
	 */
	public static String formatWWN(String sWwn)
	{
		if (sWwn == null)
			return null;
		String s = sWwn.replaceAll("[:\\-. ]", "").toUpperCase();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i += 2)
			sb.append(i == 0 ? "" : ":").append(s.substring(i, Math.min(i + 2, s.length())));
		return sb.toString();
	}

	/**
	 * The firmware version of a device from its software identities: the version of the first one
	 * classified as firmware, else of the first that gives a version at all; null if none does.
	 */
	public static String getBestFirmwareVersionGuess(Collection software)
	{
		String sGuess = null;
		for (Iterator it = software.iterator(); it.hasNext();)
		{
			DataBean sw = (DataBean) it.next();
			String s = version(sw);
			if (s != null && isClassified(sw, "10"))
				return s;
			if (sGuess == null)
				sGuess = s;
		}
		return sGuess;
	}

	static boolean isClassified(DataBean sw, String sCode)
	{
		Object o = sw.getAttribute("Classifications");
		return o != null && Arrays.asList(o.toString().replace(" ", "").split(",")).contains(sCode);
	}

	static String version(DataBean sw)
	{
		Object o = sw.getAttribute("VersionString");
		if (o != null)
			return o.toString();
		String[] asParts = { "MajorVersion", "MinorVersion", "RevisionNumber", "BuildNumber" };
		String s = null;
		for (int i = 0; i < asParts.length; i++)
			if ((o = sw.getAttribute(asParts[i])) != null)
				s = (s == null ? "" : s + ".") + o;
		return s;
	}
}
