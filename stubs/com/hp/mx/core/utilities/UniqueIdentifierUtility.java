// Stand-in for the management server's unique identifier utility: brings identifiers such as
// WWNs and durable names ("50:00:1F:E1-50014410", "50001fe150014410") to one form.
package com.hp.mx.core.utilities;

public class UniqueIdentifierUtility {
	/**
	 * @param id the identifier, may be null
	 * @param stripSeparators drop blanks and the separators ':', '-' and '.'
	 * @param upperCase turn letters to upper case
	 * @return the normalized identifier, null for null
	 */
	public static String normalizeUniqueID(String id, boolean stripSeparators, boolean upperCase) {
		if (id == null)
			return null;
		String s = id.trim();
		if (stripSeparators)
			s = s.replaceAll("[\\s:.-]", "");
		return upperCase ? s.toUpperCase() : s;
	}
}
