// Stand-in for the management server's data bean of a CIM_ComputerSystem row (see DataBean): a
// storage system, switch, library, HBA host or array controller. Its linked sets are the beans of
// each class linked to it by any association the collection traversed from it.
package com.hp.mx.core.persistence.databean;

import java.util.Collection;
import java.util.Set;

public class CIM_ComputerSystem extends DataBean
{
	public CIM_ComputerSystem()
	{
		super("CIM_ComputerSystem");
	}

	public String getName() { return text("Name"); }
	public Short[] getOperationalStatus() { return shorts("OperationalStatus"); }

	public Set getPorts() { return getLinked("CIM_NetworkPort"); }
	/** The array's controllers: the computer systems linked to this one. */
	public Set getControllers() { return getLinked("CIM_ComputerSystem"); }
	public Set getPortControllers() { return getLinked("CIM_PortController"); }
	public Set getStorageVolumes() { return getLinked("CIM_StorageVolume"); }
	public Set getLogicalPortGroups() { return getLinked("CIM_LogicalPortGroup"); }
	public Set getMediaAccessDevices() { return getLinked("CIM_MediaAccessDevice"); }
	public Set getChangerDevices() { return getLinked("CIM_ChangerDevice"); }
	public Collection getPhysicalPackages() { return getLinked("CIM_PhysicalPackage"); }

	public Integer getR_PortCount() { return integer("r_PortCount"); }
	public Integer getR_PortUtilized() { return integer("r_PortUtilized"); }
	public void setR_PortCount(Integer n) { setAttribute("r_PortCount", n); }
	public void setR_PortUtilized(Integer n) { setAttribute("r_PortUtilized", n); }
	public void setR_OperationalStatus(String s) { setAttribute("r_OperationalStatus", s); }
	public void setR_ProductIdentifyingNumber(String s) { setAttribute("r_ProductIdentifyingNumber", s); }
}
