// Stand-in for the management server's data bean of a CIM_Product row (see DataBean).
package com.hp.mx.core.persistence.databean;

public class CIM_Product extends DataBean
{
	public CIM_Product()
	{
		super("CIM_Product");
	}

	public String getIdentifyingNumber() { return text("IdentifyingNumber"); }
}
