// Stand-in for the management server's data bean of a CIM_LogicalPortGroup row (see DataBean): an
// HBA node, named by its node WWN, with its member ports linked to it.
package com.hp.mx.core.persistence.databean;

import java.util.Set;

public class CIM_LogicalPortGroup extends DataBean
{
	public CIM_LogicalPortGroup()
	{
		super("CIM_LogicalPortGroup");
	}

	public String getName() { return text("Name"); }
	public String getNameFormat() { return text("NameFormat"); }
	public Set getPorts() { return getLinked("CIM_NetworkPort"); }
}
