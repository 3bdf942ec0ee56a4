// Stand-in for the management server's data bean of a CIM_PhysicalPackage row (see DataBean), with
// its products linked to it.
package com.hp.mx.core.persistence.databean;

import java.util.Collection;

public class CIM_PhysicalPackage extends DataBean
{
	public CIM_PhysicalPackage()
	{
		super("CIM_PhysicalPackage");
	}

	public Collection getProducts() { return getLinked("CIM_Product"); }
}
