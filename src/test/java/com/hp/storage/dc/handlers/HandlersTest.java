/*
 * Runs the derived property handlers through PersistenceConsumerTest.collect on small hand-built
 * device trees and checks the r_ attributes they leave on the stored rows. Each test nests
 * traversals as dependents and lists its links as source, traversal, destination. Handler class
 * names are built from H.
 */
package com.hp.storage.dc.handlers;

import static com.hp.storage.dc.PersistenceConsumerTest.collect;
import static com.hp.storage.dc.PersistenceConsumerTest.inst;
import static com.hp.storage.dc.PersistenceConsumerTest.row;
import static com.hp.storage.dc.PersistenceConsumerTest.trav;
import static org.junit.Assert.assertEquals;

import com.hp.mx.core.persistence.databean.DataBean;
import com.hp.storage.dc.PersistenceConsumerTest;
import com.hp.storage.dc.WbemTraversal;

import org.junit.BeforeClass;
import org.junit.Test;
import org.snia.wbem.cim.CIMInstance;

/** Each handler family run by WbemPersistenceConsumer at the end of a navigation. */
public class HandlersTest
{
	private static final String H = "com.hp.storage.dc.handlers.";

	@BeforeClass
	public static void ids()
	{
		// nId keeps counting across classes, so these rows get ids distinct from other tests'
		// rows.
		PersistenceConsumerTest.ids();
	}

	private static String r(String sClass, String sKey, String sValue, String sAttribute) throws Exception
	{
		// String.valueOf turns a missing attribute into the text null, so the assertion reports it
		// instead of throwing.
		return String.valueOf(row(sClass, sKey, sValue).getAttribute(sAttribute));
	}

	@Test
	public void array() throws Exception
	{
		WbemTraversal tPort = trav("CIM_SystemDevice", "CIM_NetworkPort");
		// tPort serves both under the controller and at top level; walk keeps the two uses apart
		// because it matches each link's source as well as its traversal.
		WbemTraversal tCtl = trav("CIM_ComponentCS", "CIM_ComputerSystem", tPort);
		WbemTraversal tSet = trav("CIM_ElementSettingData", "CIM_StorageSetting");
		tSet.setAssocPropList(new String[] { "IsCurrent" });
		WbemTraversal tVol = trav("CIM_SystemDevice", "CIM_StorageVolume", tSet);
		WbemTraversal tProd = trav("CIM_ProductPhysicalComponent", "CIM_Product");
		WbemTraversal tPkg = trav("CIM_ComputerSystemPackage", "CIM_PhysicalPackage", tProd);
		CIMInstance cs = inst("CIM_ComputerSystem", "Name=A1", "OperationalStatus=2");
		CIMInstance ctl = inst("CIM_ComputerSystem", "Name=A1-C", "OperationalStatus=3,2,3");
		CIMInstance v1 = inst("CIM_StorageVolume", "DeviceID=A1-V1", "OperationalStatus=2");
		// v2 has no setting link, so its PackageRedundancy 1 and DataRedundancy 2 are expected to
		// give RAID 1 *, while v1 takes its setting's ElementName.
		CIMInstance v2 = inst("CIM_StorageVolume", "DeviceID=A1-V2", "PackageRedundancy=1", "DataRedundancy=2");
		CIMInstance pkg = inst("CIM_PhysicalPackage", "Tag=A1-PKG");
		// The package has three products, the first with an empty IdentifyingNumber; the system is
		// expected to end with SN5, the last one mapped.
		collect(cs, new WbemTraversal[] { tCtl, tPort, tVol, tPkg }, new Object[][] {
			{ cs, tCtl, ctl }, { ctl, tPort, inst("CIM_NetworkPort", "DeviceID=A1-P1", "PortType=18") },
			{ ctl, tPort, inst("CIM_NetworkPort", "DeviceID=A1-P2", "PortType=15") },
			{ cs, tPort, inst("CIM_NetworkPort", "DeviceID=A1-P3", "PortType=F") },
			{ cs, tVol, v1 }, { v1, tSet, inst("CIM_StorageSetting", "InstanceID=A1-S", "ElementName=VRAID5") }, { cs, tVol, v2 },
			{ cs, tPkg, pkg }, { pkg, tProd, inst("CIM_Product", "IdentifyingNumber=") }, { pkg, tProd, inst("CIM_Product", "IdentifyingNumber=SN9") },
			{ pkg, tProd, inst("CIM_Product", "IdentifyingNumber=SN5") } },
			H + "StorageRaidLevelHandler", H + "StorageStatusHandler", H + "StoragePortCountHandler", H + "ProdIdNumberHandler");
		assertEquals("VRAID5", r("CIM_StorageVolume", "DeviceID", "A1-V1", "r_RaidLevel"));
		assertEquals("RAID 1 *", r("CIM_StorageVolume", "DeviceID", "A1-V2", "r_RaidLevel"));
		// The controller's status 3,2,3 is expected back as 2,3.
		assertEquals("2,3", r("CIM_ComputerSystem", "Name", "A1-C", "r_OperationalStatus"));
		DataBean a = row("CIM_ComputerSystem", "Name", "A1");
		// A1 is expected to count three ports, the controller's two and its own PortType F port,
		// with two utilized, and to keep its own status 2.
		assertEquals("3 2 2 SN5", a.getAttribute("r_PortCount") + " " + a.getAttribute("r_PortUtilized") + " "
			+ a.getAttribute("r_OperationalStatus") + " " + a.getAttribute("r_ProductIdentifyingNumber"));
	}

	@Test
	public void switchPorts() throws Exception
	{
		WbemTraversal tPort = trav("CIM_SystemDevice", "CIM_NetworkPort");
		CIMInstance cs = inst("CIM_ComputerSystem", "Name=S1", "OperationalStatus=2");
		// Two ports with PortTypes 18 and 14 are expected to give a count of 2 with 1 utilized.
		collect(cs, new WbemTraversal[] { tPort }, new Object[][] { { cs, tPort, inst("CIM_NetworkPort", "DeviceID=S1-P1", "PortType=18", "OperationalStatus=2,15") },
			{ cs, tPort, inst("CIM_NetworkPort", "DeviceID=S1-P2", "PortType=14") } },
			H + "InterconnectPortCountHandler", H + "InterconnectStatusHandler");
		assertEquals("2 1", r("CIM_ComputerSystem", "Name", "S1", "r_PortCount") + " " + r("CIM_ComputerSystem", "Name", "S1", "r_PortUtilized"));
		// The port's status 2,15 is expected back as 15,2.
		assertEquals("15,2", r("CIM_NetworkPort", "DeviceID", "S1-P1", "r_OperationalStatus"));
	}

	@Test
	public void libraryFirmware() throws Exception
	{
		// One tSw object serves both the drive and the changer; walk keeps them apart by the
		// source instance in each link.
		WbemTraversal tSw = trav("CIM_ElementSoftwareIdentity", "CIM_SoftwareIdentity");
		WbemTraversal tDrive = trav("CIM_SystemDevice", "CIM_MediaAccessDevice", tSw);
		WbemTraversal tChanger = trav("CIM_SystemDevice", "CIM_ChangerDevice", tSw);
		CIMInstance cs = inst("CIM_ComputerSystem", "Name=L1");
		CIMInstance drive = inst("CIM_MediaAccessDevice", "DeviceID=L1-D");
		CIMInstance changer = inst("CIM_ChangerDevice", "DeviceID=L1-C");
		collect(cs, new WbemTraversal[] { tDrive, tChanger }, new Object[][] { { cs, tDrive, drive }, { cs, tChanger, changer },
			{ drive, tSw, inst("CIM_SoftwareIdentity", "InstanceID=L1-D-APP", "Classifications=4", "VersionString=9.9") },
			{ drive, tSw, inst("CIM_SoftwareIdentity", "InstanceID=L1-D-FW", "Classifications=10", "VersionString=F5AS") },
			{ changer, tSw, inst("CIM_SoftwareIdentity", "InstanceID=L1-C-SW", "Classifications=4", "VersionString=2.40") } },
			H + "MADFirmwareVersionHandler", H + "CDFirmwareVersionHandler");
		// The drive has Classifications 4 and 10 entries and is expected to report F5AS, from the
		// 10 entry. The changer has only a Classifications 4 entry and reports 2.40.
		assertEquals("F5AS", r("CIM_MediaAccessDevice", "DeviceID", "L1-D", "r_FirmwareVersion"));
		assertEquals("2.40", r("CIM_ChangerDevice", "DeviceID", "L1-C", "r_FirmwareVersion"));
	}

	@Test
	public void hba() throws Exception
	{
		WbemTraversal tSw = trav("CIM_ElementSoftwareIdentity", "CIM_SoftwareIdentity");
		WbemTraversal tPort = trav("CIM_ControlledBy", "CIM_NetworkPort");
		// tPort and tSw are both dependents of tPc, so each controller is walked for its ports and
		// then for its software.
		WbemTraversal tPc = trav("CIM_SystemDevice", "CIM_PortController", tPort, tSw);
		WbemTraversal tGroup = trav("CIM_HostedCollection", "CIM_LogicalPortGroup", trav("CIM_MemberOfCollection", "CIM_NetworkPort"));
		CIMInstance cs = inst("CIM_ComputerSystem", "Name=H1", "OperationalStatus=2");
		CIMInstance pc = inst("CIM_PortController", "DeviceID=H1-HBA", "OperationalStatus=2");
		CIMInstance p1 = inst("CIM_NetworkPort", "DeviceID=H1-P1", "PortType=18", "OperationalStatus=2");
		CIMInstance p2 = inst("CIM_NetworkPort", "DeviceID=H1-P2", "PortType=10");
		// A bare lower-case hex WWN; the expected r_HBANodeWWN is upper case with colons between
		// byte pairs.
		CIMInstance group = inst("CIM_LogicalPortGroup", "Name=20000000c9a1b2c3", "NameFormat=WWN");
		// HBA B: its first port only in a group that gives no WWN, enumerated right after HBA A's group.
		CIMInstance pcB = inst("CIM_PortController", "DeviceID=H1-HBA-B");
		CIMInstance q1 = inst("CIM_NetworkPort", "DeviceID=H1-Q1");
		CIMInstance q2 = inst("CIM_NetworkPort", "DeviceID=H1-Q2");
		CIMInstance other = inst("CIM_LogicalPortGroup", "Name=H1-OTHER", "NameFormat=Other");
		CIMInstance groupB = inst("CIM_LogicalPortGroup", "Name=20-00-00-00-C9-BB-0C-00", "NameFormat=WWN");
		// Taken from tGroup so the links hold the same object that walk compares by identity.
		WbemTraversal tMember = tGroup.getDependents()[0];
		collect(cs, new WbemTraversal[] { tPc, tGroup }, new Object[][] { { cs, tPc, pc }, { pc, tPort, p1 }, { pc, tPort, p2 },
			{ cs, tPc, pcB }, { pcB, tPort, q1 }, { pcB, tPort, q2 }, { cs, tGroup, group }, { group, tMember, p2 },
			{ cs, tGroup, other }, { other, tMember, q1 }, { cs, tGroup, groupB }, { groupB, tMember, q2 },
			{ pc, tSw, inst("CIM_SoftwareIdentity", "InstanceID=H1-DRV", "Classifications=2", "VersionString=7.2") },
			{ pc, tSw, inst("CIM_SoftwareIdentity", "InstanceID=H1-FW", "Classifications=10", "VersionString=2.72") },
			{ pc, tSw, inst("CIM_SoftwareIdentity", "InstanceID=H1-BIOS", "Classifications=11", "VersionString=1.71") } },
			H + "HBAPortCountHandler", H + "HBANodeWWNHandler", H + "HBASoftwareVersionHandler", H + "HostStatusHandler");
		DataBean hba = row("CIM_PortController", "DeviceID", "H1-HBA");
		// The driver, firmware and BIOS versions are expected from the entries with
		// Classifications 2, 10 and 11, in that order.
		assertEquals("2 1 7.2 2.72 1.71 20:00:00:00:C9:A1:B2:C3 2", hba.getAttribute("r_PortCount") + " " + hba.getAttribute("r_PortUtilized")
			+ " " + hba.getAttribute("r_DriverVersion") + " " + hba.getAttribute("r_FirmwareVersion") + " " + hba.getAttribute("r_FCodeBIOSVersion")
			+ " " + hba.getAttribute("r_HBANodeWWN") + " " + hba.getAttribute("r_OperationalStatus"));
		// groupB's dash-separated WWN is expected with colons instead.
		assertEquals("20:00:00:00:C9:BB:0C:00", r("CIM_PortController", "DeviceID", "H1-HBA-B", "r_HBANodeWWN"));
		// The system is expected to count all four ports of both controllers, with three utilized.
		assertEquals("4 3", r("CIM_ComputerSystem", "Name", "H1", "r_PortCount") + " " + r("CIM_ComputerSystem", "Name", "H1", "r_PortUtilized"));
	}
}
