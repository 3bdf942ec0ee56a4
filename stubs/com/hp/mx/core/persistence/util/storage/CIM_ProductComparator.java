// Stand-in for the management server's ordering of CIM_Product beans: products with an
// identifying number come first, in the text order of their numbers, so the first product names
// the system's identifying number.
package com.hp.mx.core.persistence.util.storage;

import com.hp.mx.core.persistence.databean.CIM_Product;

import java.util.Comparator;

public class CIM_ProductComparator implements Comparator
{
	public int compare(Object o1, Object o2)
	{
		String s1 = ((CIM_Product) o1).getIdentifyingNumber();
		String s2 = ((CIM_Product) o2).getIdentifyingNumber();
		boolean b1 = s1 == null || s1.trim().length() == 0;
		boolean b2 = s2 == null || s2.trim().length() == 0;
		if (b1 || b2)
			return b1 == b2 ? 0 : (b1 ? 1 : -1);
		return s1.compareTo(s2);
	}
}
