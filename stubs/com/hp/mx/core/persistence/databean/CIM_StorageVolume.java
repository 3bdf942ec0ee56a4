// Stand-in for the management server's data bean of a CIM_StorageVolume row (see DataBean), with
// its storage settings linked to it.
package com.hp.mx.core.persistence.databean;

import java.util.Collection;

public class CIM_StorageVolume extends DataBean
{
	public CIM_StorageVolume()
	{
		super("CIM_StorageVolume");
	}

	public Collection getSettings() { return getLinked("CIM_StorageSetting"); }
	/** -1 when the volume does not report it. */
	public short getPackageRedundancy() { return shortValue("PackageRedundancy"); }
	/** -1 when the volume does not report it. */
	public short getDataRedundancy() { return shortValue("DataRedundancy"); }
	public Short[] getOperationalStatus() { return shorts("OperationalStatus"); }
	public void setR_OperationalStatus(String s) { setAttribute("r_OperationalStatus", s); }
	public void setR_RaidLevel(String s) { setAttribute("r_RaidLevel", s); }
}
