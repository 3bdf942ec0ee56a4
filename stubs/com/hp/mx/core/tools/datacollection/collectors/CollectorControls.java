// Stand-in for the management server's collector controls: what one data collection run is
// about (the device node, its CIMOM MRO and profile, the items to collect, the snapshot and the
// controller that may cancel the run).
package com.hp.mx.core.tools.datacollection.collectors;

import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.tools.datacollection.rmi.DcController;
import com.hp.mx.core.wmiproxymanager.CIMOMMRO;

import java.util.ArrayList;
import java.util.List;

public class CollectorControls
{
	private MxNode dev;
	private CIMOMMRO cimomMro;
	private String sCimomProfile;
	private List dcItemList = new ArrayList();
	private long lSnapShotId = -1;
	private DcController dcController;

	public MxNode getDev() { return dev; }
	public void setDev(MxNode dev) { this.dev = dev; }
	public CIMOMMRO getCimomMro() { return cimomMro; }
	public void setCimomMro(CIMOMMRO mro) { cimomMro = mro; }
	public void setCimomProfile(String s) { sCimomProfile = s; }
	public List getDcItemList() { return dcItemList; }
	public void setDcItemList(List l) { dcItemList = l; }
	public long getSnapShotId() { return lSnapShotId; }
	public void setSnapShotId(long l) { lSnapShotId = l; }
	public DcController getDcController() { return dcController; }
	public void setDcController(DcController c) { dcController = c; }

	/** Name of the device node being collected, null without a node. */
	public String getDevName()
	{
		return dev == null ? null : dev.getNameString();
	}
}
