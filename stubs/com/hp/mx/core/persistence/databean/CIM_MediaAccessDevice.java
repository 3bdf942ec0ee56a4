// Stand-in for the management server's data bean of a CIM_MediaAccessDevice row (see DataBean) of a tape
// library, with its software identities linked to it.
package com.hp.mx.core.persistence.databean;

import java.util.Set;

public class CIM_MediaAccessDevice extends DataBean
{
	public CIM_MediaAccessDevice()
	{
		super("CIM_MediaAccessDevice");
	}

	public Set getInstalledSoftware() { return getLinked("CIM_SoftwareIdentity"); }
	public void setR_FirmwareVersion(String s) { setAttribute("r_FirmwareVersion", s); }
}
