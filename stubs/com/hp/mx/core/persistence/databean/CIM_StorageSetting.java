// Stand-in for the management server's data bean of a CIM_StorageSetting row (see DataBean).
package com.hp.mx.core.persistence.databean;

public class CIM_StorageSetting extends DataBean
{
	public CIM_StorageSetting()
	{
		super("CIM_StorageSetting");
	}

	public String getElementName() { return text("ElementName"); }
}
