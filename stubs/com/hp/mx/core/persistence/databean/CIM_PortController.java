// Stand-in for the management server's data bean of a CIM_PortController row (see DataBean): an
// HBA, with its ports and software identities linked to it.
package com.hp.mx.core.persistence.databean;

import java.util.Set;

public class CIM_PortController extends DataBean
{
	public CIM_PortController()
	{
		super("CIM_PortController");
	}

	public Short[] getOperationalStatus() { return shorts("OperationalStatus"); }
	public Set getPorts() { return getLinked("CIM_NetworkPort"); }

	public Integer getR_PortCount() { return integer("r_PortCount"); }
	public Integer getR_PortUtilized() { return integer("r_PortUtilized"); }
	public void setR_PortCount(Integer n) { setAttribute("r_PortCount", n); }
	public void setR_PortUtilized(Integer n) { setAttribute("r_PortUtilized", n); }
	public void setR_OperationalStatus(String s) { setAttribute("r_OperationalStatus", s); }
	public void setR_DriverVersion(String s) { setAttribute("r_DriverVersion", s); }
	public void setR_FirmwareVersion(String s) { setAttribute("r_FirmwareVersion", s); }
	public void setR_FCodeBIOSVersion(String s) { setAttribute("r_FCodeBIOSVersion", s); }
	public void setR_HBANodeWWN(String s) { setAttribute("r_HBANodeWWN", s); }
}
