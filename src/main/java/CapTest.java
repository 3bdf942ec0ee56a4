/*
 * Prints capacity reports for storage arrays reached through a CIM/WBEM server. main collects
 * connection settings from the command line or from a dialog and passes them to the constructor.
 * connect opens the shared CIMClient and falls back to the other protocol if the first attempt
 * fails. findArrays fills vpArray with array system paths, and doCapacity(i) then prints the
 * volume, pool and disk tables and a summary for one array. The do* methods reset and add to the
 * shared counter fields, and doSummary reads all of them, so the client must be connected before
 * discovery and the three tables must run before the summary.
 */
import com.hp.storage.util.Gui;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.snia.wbem.cim.CIMDataType;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMNameSpace;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.cim.UnsignedInt16;
import org.snia.wbem.cim.UnsignedInt64;
import org.snia.wbem.client.CIMClient;

/**
 * Tool that prints capacity tables for each array it discovers; one instance holds one client
 * connection and the running totals for the array currently being reported.
 */
public class CapTest {

    /**
     * Name and version printed as the banner at the top of main's output.
     */
    private static final String TOOL    = "WbemCap";
    private static final String VERSION = "01.02.01";

    /**
     * Shared client used by every query; connect replaces it and close shuts it down.
     */
    protected CIMClient      _cClient     = null;
    protected CIMNameSpace   _cNameSpace;
    protected String         _sNameSpace;

	private String 			 _user;
  	private String 			 _pass;
  	private String 			 _port;
  	private String 			 _hostname;

    /**
     * Holds the protocol of the most recent connection attempt; connect sets it from the port and
     * flips it on failure, so after a retry it names the protocol that was tried last.
     */
    private boolean _bSSL = true;
    /**
     * CIMObjectPath of each discovered array, in discovery order; doCapacity indexes into it, so
     * valid indices run from 0 to getArrayCount()-1.
     */
    private Vector vpArray      = new Vector();
    /**
     * CIMInstance of each top-level system, filled only by findArraysByTopLevelCS in step with
     * vpArray.
     */
    private Vector voArray      = new Vector();

    /**
     * Volume totals in bytes (count aside); doStorageVolume zeroes them for each array and
     * printStorageVolume adds to them.
     */
    private long _nSVCount;                       // StorageVolume
    private long _nSVSize;                        // StorageVolume
    private long _nSVSpaceConsumed;               // StorageVolume
    private long _nSVSizeExposed;                 // StorageVolume

    /**
     * Concrete (non-primordial) pool totals in bytes, zeroed by doStoragePool and added to by
     * printStoragePool.
     */
    private long _nSPNonPrimCount;                // StoragePool
    private long _nSPNonPrimTMS;                  // StoragePool
    private long _nSPNonPrimRMS;                  // StoragePool
    private long _nSPNonPrimSpaceConsumed;        // StoragePool
    /**
     * Primordial pool totals in bytes; doSummary takes their sum of TotalManagedSpace as the raw
     * capacity.
     */
    private long _nSPPrimCount;                   // StoragePool
    private long _nSPPrimTMS;                     // StoragePool
    private long _nSPPrimRMS;                     // StoragePool

    /**
     * Disk drive count and summed capacity in bytes, zeroed by doDiskDrive and added to by
     * printDiskDrive.
     */
    private long _nDDCount;                       // DiskDrive
    private long _nDDCapacity;                    // DiskDrive

    /**
     * Zeroes every counter, stores the connection settings and echoes them to the console with the
     * password masked; no server contact happens until connect is called.
     */
    public CapTest(String hst, String usr, String pas, String ns, String port) {
        _nSVCount                       = 0;
        _nSVSize                        = 0;
        _nSVSpaceConsumed               = 0;
        _nSVSizeExposed                 = 0;

        _nSPNonPrimCount                = 0;
        _nSPNonPrimTMS                  = 0;
        _nSPNonPrimRMS                  = 0;
        _nSPNonPrimSpaceConsumed        = 0;
        _nSPPrimCount                   = 0;
        _nSPPrimTMS                     = 0;
        _nSPPrimRMS                     = 0;

        _nDDCount                       = 0;
        _nDDCapacity                    = 0;

		_hostname 	= hst;
		_port 		= port;
        _sNameSpace = ns;
		_user = usr;
		_pass = pas;

        // Always built with the http scheme; connect(String, boolean) builds its own namespace
        // with the chosen scheme for the actual client.
        _cNameSpace = new CIMNameSpace ("http://"+_hostname+":"+port, ns);

    	System.out.println ("HOST   = "+_hostname);
    	System.out.println ("PORT   = "+_port);
    	System.out.println ("NAMESP = "+_sNameSpace);
    	System.out.println ("USER   = "+_user);
    	// The password is replaced by asterisks so it is never written to the console.
    	System.out.println ("PASSWD = *****");
    	System.out.println ("");

    }

    /**
     * connection management routine; retries with the other protocol on failure.
     */
    protected void connect() {

        // Port 5988 starts with plain http and any other port starts with https; for example port
        // "5989" tries https first.
        if( _port.equals("5988") ) {
            _bSSL = false;
        } else {
            _bSSL = true;
        }

        // One retry only: if the first protocol throws, the flag is inverted and the second
        // attempt's failure ends the process with exit status 1, so callers never see an
        // unconnected client.
        try{
            connect(_sNameSpace, _bSSL);
        } catch (CIMException ce){
            // Flipping the shared flag keeps _bSSL in step with the protocol of the retry.
            _bSSL = !_bSSL;
            try{
                connect(_sNameSpace, _bSSL);
            } catch (CIMException ce2){
                System.out.println("EXCEPTION MAKING CONNECTION!!!!! ");
                ce2.printStackTrace();
                System.exit(1);
            }
        }
    }

    /**
     * attempt connection with specified ssl flag.
     */
    protected void connect(String sNameSpace, boolean bSSL)
        throws CIMException {
        String sProtocol = "http";
        if (bSSL)
            sProtocol = "https";

        CIMNameSpace cNameSpace = new CIMNameSpace(sProtocol+"://"+_hostname+":"+_port, sNameSpace);
        try{
            // Any earlier client is closed before it is replaced, so a retry does not leave the
            // failed connection open.
            if (_cClient != null) _cClient.close();
            // The timeout is applied right after construction, so the probe below already runs
            // under it.
            _cClient = new CIMClient(cNameSpace,_user,_pass,2);
			_cClient.setTimeout(WbemToolUtil.getCimClientTimeout());
            // Probe request that makes a round trip to the server, so a wrong protocol or bad
            // credentials show up here as the CIMException that the caller uses to decide whether
            // to retry.
            _cClient.enumerateClassNames(new CIMObjectPath("CIM_ComputerSystem"), false);
        } catch (CIMException ce) {
            System.out.println("Exception connecting: ID=" + ce.getID() + "; Msg=" + ce.getMessage());
            throw(ce);
        }
    }

    /**
     * look for any registered profile whose RegisteredName ends with "Array"
     * and collect the computer systems conforming to it.
     */
    protected void findArrays(){
        // Each top-level profile is fetched and filtered by processProfile, which prints its
        // details and returns a non-null name only for names ending in "Array".
        List lProfiles = getRegisteredProfiles(_cClient);
        for (int j = 0; j < lProfiles.size(); j++) {
            CIMObjectPath pRegisteredProfile = (CIMObjectPath)lProfiles.get(j);
            String sRegisteredName = processProfile(_cClient, pRegisteredProfile);
            if (sRegisteredName != null){
                Enumeration eSystem = null;
                // If the association query fails for one profile, that profile is skipped and the
                // loop moves on to the next.
                try { eSystem = _cClient.associatorNames(pRegisteredProfile, "CIM_ElementConformsToProfile", "CIM_ComputerSystem", null, null); } catch (CIMException ce) { ce.printStackTrace(); continue; }
                while (eSystem.hasMoreElements()) {
                    CIMObjectPath pSystem = (CIMObjectPath)eSystem.nextElement();
                    System.out.println("  "+pSystem.toString());
                    String sNameSpace = pSystem.getNameSpace();
                    System.out.println("    NameSpace = "+sNameSpace);
                    // No duplicate check is made, so a system that conforms to two matching
                    // profiles is added, and later reported, once per profile.
                    vpArray.add(pSystem);
                }
            }
        }
    }

    /**
     * returns all registered profiles that are not registered subprofiles.
     */
    protected List getRegisteredProfiles(CIMClient cc) {
        // The method starts with every CIM_RegisteredProfile name and then removes those that are
        // also listed as CIM_RegisteredSubprofile, leaving only top-level profiles.
        ArrayList alRegisteredProfile            = new ArrayList();
        Enumeration eAllRegisteredProfiles       = null;
        Enumeration eRegisteredSubProfiles       = null;

        // If the profile enumeration fails, an empty list is returned, so findArrays finds no
        // arrays.
        try { eAllRegisteredProfiles = cc.enumerateInstanceNames(new CIMObjectPath("CIM_RegisteredProfile")); } catch (CIMException ce) { ce.printStackTrace(); return alRegisteredProfile; }
        // If the subprofile enumeration fails, the stack trace is printed and the enumeration
        // stays null, so every profile is kept, subprofiles included.
        try { eRegisteredSubProfiles = cc.enumerateInstanceNames(new CIMObjectPath("CIM_RegisteredSubprofile")); } catch (CIMException ce) { ce.printStackTrace(); }

        if (eAllRegisteredProfiles != null){
            while(eAllRegisteredProfiles.hasMoreElements()){
                CIMObjectPath pRegisteredProfile = (CIMObjectPath)eAllRegisteredProfiles.nextElement();
                alRegisteredProfile.add(pRegisteredProfile);
            }
        }

        // Removal works by CIMObjectPath equality, and remove drops only the first matching entry
        // in the list.
        if (eRegisteredSubProfiles != null){
            while(eRegisteredSubProfiles.hasMoreElements()){
                CIMObjectPath pRegisteredSubProfile = (CIMObjectPath)eRegisteredSubProfiles.nextElement();
                // The contains check avoids a remove call for subprofile paths that were never in
                // the list.
                if (alRegisteredProfile.contains(pRegisteredSubProfile))
                    alRegisteredProfile.remove(pRegisteredSubProfile);
            }
        }

        return alRegisteredProfile;
    }

    /**
     * prints profile details; returns the RegisteredName if it names an array profile, else null.
     */
    protected String processProfile(CIMClient cc, CIMObjectPath pProfile){
        // If the instance cannot be read, null is returned, so findArrays treats the profile as
        // not being an array.
        CIMInstance oRegisteredProfile = null;
        try { oRegisteredProfile = cc.getInstance(pProfile, false, false, false, null); } catch (CIMException ce) { ce.printStackTrace(); return null; }
        String sProviderVersion = getStringProperty(oRegisteredProfile, "ProviderVersion");
        String sHPVersion = getStringProperty(oRegisteredProfile, "HPVersion");
        String sRegisteredVersion = getStringProperty(oRegisteredProfile, "RegisteredVersion");
        String sRegisteredName = getStringProperty(oRegisteredProfile, "RegisteredName");
        // getStringProperty never returns null (a missing name comes back as "<missing>"), so trim
        // is safe; for example "Array " matches after trimming, while "Switch" does not.
        if (sRegisteredName.trim().endsWith("Array")){
            System.out.println("Profile.RegisteredName="+sRegisteredName);
            System.out.println("  RegisteredVersion="+sRegisteredVersion);
            System.out.println("  ProviderVersion="+sProviderVersion);
            // The extra version line appears only when that property exists, because
            // getStringProperty returns the "<missing>" marker otherwise.
            if (!sHPVersion.equals("<missing>"))
                System.out.println("  HPVersion="+sHPVersion);
            return sRegisteredName;
        }
        return null;
    }


    /**
     * Look for computer systems that are not component of any other cs.
     */
    protected  void findArraysByTopLevelCS(){
        // Another way to find arrays: every computer system is listed, and those that no other
        // system contains are treated as arrays, with both path and instance recorded.
        System.out.println("-- finding (top-level) arrays -->");
        try{
            System.out.println("  Enumerating instances of CIM_ComputerSystem...");
            Enumeration eComputerSystem = _cClient.enumerateInstanceNames(new CIMObjectPath("CIM_ComputerSystem"));
            while (eComputerSystem.hasMoreElements()) {
                CIMObjectPath pComputerSystem = (CIMObjectPath)eComputerSystem.nextElement();
                System.out.println("  "+pComputerSystem.toString());
                // The result role is "GroupComponent", so this returns the systems that contain
                // pComputerSystem; an empty result means the system is top level.
                Enumeration     csTopEnum = _cClient.associatorNames(pComputerSystem,
                                                                     "CIM_ComponentCS",
                                                                     "CIM_ComputerSystem",
                                                                     null,
                                                                     "GroupComponent");
                // Path and instance are added together, so vpArray and voArray share the same
                // indices for systems found this way.
                if(!csTopEnum.hasMoreElements()){
                    vpArray.add(pComputerSystem);
                    CIMInstance oComputerSystem = _cClient.getInstance(pComputerSystem, false, false, false, null);
                    voArray.add(oComputerSystem);
                    System.out.println("  -- top level --");
                }
            }
        }catch (CIMException ce){
           System.out.println("EXCEPTION ENUMERATING ComputerSystem!!!!! ");
           ce.printStackTrace();
        }
    }

    //----------------------------------------------------
    // get the number of arrays; for use in "doCapacity"

    protected int getArrayCount(){
        // Upper bound, exclusive, for the index passed to doCapacity.
        return vpArray.size();
    }


    /**
     * dumps the capacity tables for one array found by findArrays().
     */
    protected void doCapacity(int i){
        // elementAt throws ArrayIndexOutOfBoundsException for any i outside 0 to
        // getArrayCount()-1.
        CIMObjectPath pArray = (CIMObjectPath)vpArray.elementAt(i);
        initSummary();
        // The order matters: each table resets and fills its own counters, and doSummary must run
        // last because it combines the volume, pool and disk totals.
        doStorageVolume(pArray);
        doStoragePool(pArray);
        doDiskDrive(pArray);
        doSummary();
    }

    /**
     * no-op hook before the capacity tables are printed.
     */
    protected void initSummary() { }

    /**
     * prints out capacity summary (called by doCapacity).
     */
    protected void doSummary(){
        // Every figure is built from the pool and volume totals of the current array; the disk
        // drive totals are not used in the summary.
        System.out.println("\n\n CAPACITY SUMMARY\n");
        // Raw capacity is the total managed space of all primordial pools, and un-assigned is what
        // those pools still have left.
        System.out.println("Raw Capacity = "+getGB(_nSPPrimTMS)+" GB"+ "                SUM[Primordial TMS]");
        System.out.println("  Un-Assigned = "+getGB(_nSPPrimRMS)+" GB"+ "                SUM[Primordial RMS]");
        // Other (Raw) is whatever raw space is neither unassigned nor consumed by concrete pools;
        // for example 1000 GB raw, 200 GB unassigned and 700 GB assigned gives 100 GB.
        System.out.println("  Other (Raw) = "+getGB(_nSPPrimTMS-_nSPPrimRMS-_nSPNonPrimSpaceConsumed)+" GB"+"");
        System.out.println("  Assigned = "+getGB(_nSPNonPrimSpaceConsumed)+" GB"+ "                 SUM[SpaceConsumed:Primordial->Concrete]");
        // RAID overhead at pool level is the space that concrete pools take from their parents
        // minus what they manage; for example 700 GB consumed and 600 GB managed gives 100 GB.
        System.out.println("    RAID Overhead (Assigned) = "+getGB(_nSPNonPrimSpaceConsumed-_nSPNonPrimTMS)+" GB"+"  Assigned - SUM[Concrete TMS]");
        System.out.println("    Un-Allocated = "+getGB(_nSPNonPrimRMS)+" GB"+ "               SUM[Concrete RMS]");
        // Concrete managed space not left free and not consumed by volumes; for example 600 GB
        // managed, 150 GB remaining and 400 GB allocated to volumes gives 50 GB.
        System.out.println("    Other (Assigned) = "+getGB(_nSPNonPrimTMS-_nSPNonPrimRMS-_nSVSpaceConsumed)+" GB"+"");
        System.out.println("    Allocated = "+getGB(_nSVSpaceConsumed)+" GB"+"                SUM[SpaceConsumed:Concrete->SV]");
        // Volume-level overhead is the allocated space minus the nominal volume size; for example
        // 400 GB allocated for 300 GB usable gives 100 GB.
        System.out.println("      RAID Overhead (Allocated) = "+getGB(_nSVSpaceConsumed-_nSVSize)+" GB"+ "   Allocated - Usable");
        System.out.println("      Usable = "+getGB(_nSVSize)+" GB"+ "                 SUM[SV.BlockSize*SV.NumberOfBlocks]");
        // Usable space on volumes that have no SCSI protocol controller; for example 300 GB usable
        // with 250 GB exposed gives 50 GB unexposed.
        System.out.println("        Unexposed = "+getGB(_nSVSize-_nSVSizeExposed)+" GB"+ "             Usable - Exposed");
        System.out.println("        Exposed = "+getGB(_nSVSizeExposed)+" GB"+ "               SUM[Usable w/SCSIProtocolController]");
    }

    /**
     * prints out "storage volume" table.
     */
    protected void doStorageVolume(CIMObjectPath pArray){
        // The totals are reset for each array, so the footer line and doSummary reflect only the
        // array being reported.
        _nSVCount             = 0;
        _nSVSize              = 0;
        _nSVSpaceConsumed     = 0;
        _nSVSizeExposed       = 0;
        System.out.println("\nSTORAGE VOLUMES");
        System.out.println("Elt.Nm  Name                Raw Size   DR PR RAID    Nom.Size          Exp");
        System.out.println("--------------------------------------------------------------------------");
        try{
            // Volumes are the PartComponent side of CIM_SystemDevice from the array system.
            Enumeration eStorageVolume = _cClient.associatorNames(
                    pArray,
                    "CIM_SystemDevice",
                    "CIM_StorageVolume",
                    null,
                    "PartComponent");
            if (!eStorageVolume.hasMoreElements()){
                System.out.println("**  NO associated StorageVolume found");
            }
            while (eStorageVolume.hasMoreElements()) {
                CIMObjectPath pStorageVolume = (CIMObjectPath)eStorageVolume.nextElement();
                CIMObjectPath pStorageSetting = null;
                CIMObjectPath pSCSIProtocolController = null;
                CIMObjectPath pAllocatedFromStoragePool = null;
                try{
                    Enumeration eStorageSetting = _cClient.associatorNames(
                        pStorageVolume,
                        "CIM_ElementSettingData",
                        "CIM_StorageSetting",
                        null,
                        null);
                    if (!eStorageSetting.hasMoreElements()){
                        System.out.println("**  NO associated StorageSetting found");
                    }
                    // The loop keeps the last setting returned, so a volume with several settings
                    // is shown with the final one in the enumeration.
                    while (eStorageSetting.hasMoreElements()) {
                        pStorageSetting = (CIMObjectPath)eStorageSetting.nextElement();
                    }
                }catch (CIMException ce){
                    // pStorageSetting stays null here, so printStorageVolume shows "????" as the
                    // RAID name.
                    System.out.println("** No ElementSettingData association found");
                    // carry on without a storage setting
                }
                // A failure of this query is not caught per volume, so it ends the whole volume
                // table in the outer catch; volumes already printed stay in the totals.
                Enumeration eSCSIProtocolController = _cClient.associatorNames(
                    pStorageVolume,
                    "CIM_ProtocolControllerForUnit",
                    "CIM_SCSIProtocolController",
                    null,
                    null);
                if (!eSCSIProtocolController.hasMoreElements()){
                }
                // Only the first controller is used; its presence alone marks the volume as
                // exposed.
                if (eSCSIProtocolController.hasMoreElements()) {
                    pSCSIProtocolController = (CIMObjectPath)eSCSIProtocolController.nextElement();
                }
                // The first CIM_AllocatedFromStoragePool reference in any role supplies the
                // SpaceConsumed figure; with none, the volume counts as consuming 0 bytes.
                Enumeration eAllocatedFromStoragePool = _cClient.referenceNames(
                        pStorageVolume,
                        "CIM_AllocatedFromStoragePool",
                        null);
                if (!eAllocatedFromStoragePool.hasMoreElements()){
                    System.out.println("**  NO AllocatedFromStoragePool association found");
                }
                if (eAllocatedFromStoragePool.hasMoreElements()) {
                    pAllocatedFromStoragePool = (CIMObjectPath)eAllocatedFromStoragePool.nextElement();
                }
                printStorageVolume(pStorageVolume, pStorageSetting, pSCSIProtocolController, pAllocatedFromStoragePool);
            }
        }catch (CIMException ce){
            System.out.println("***** EXCEPTION RETRIEVING STORAGE VOLUMES!!!!! ");
            ce.printStackTrace();
        }
        System.out.println("--------------------------------------------------------------------------");
        // Footer row: volume count, then consumed, nominal and exposed bytes, each followed by its
        // GB value.
        System.out.println("  "+_nSVCount+"     "+_nSVSpaceConsumed+"("+getGB(_nSVSpaceConsumed)+"GB)  "+_nSVSize+"("+getGB(_nSVSize)+"GB)  "+_nSVSizeExposed+"("+getGB(_nSVSizeExposed)+"GB)");
    }

    /**
     * reference lookup that tries each subclass of the association class in turn
     * and returns the first one that yields references.
     */
    protected Enumeration referenceNames(CIMClient cc, CIMObjectPath pStartObject, String sAssociation, String sRole) throws CIMException {
        // The method lists every subclass of the association class (deep enumeration), queries
        // references for each subclass name in turn, and stops at the first one that returns any.
        boolean bWMI = true;
        Enumeration eAssociation = null;
        if (bWMI){
            System.out.println("        ***** Spinner Test ******");
            System.out.println("        subclasses of "+sAssociation+":");
            // The subclass list comes from the shared _cClient, while the reference queries below
            // go through the cc argument.
            Enumeration eAFSP = _cClient.enumerateClassNames(new CIMObjectPath(sAssociation), true);
            while (eAFSP.hasMoreElements()){
                CIMObjectPath pAFSP = (CIMObjectPath)eAFSP.nextElement();
                String sAssocChild = pAFSP.getObjectName();
                System.out.println("          "+sAssocChild);
                // Each attempt overwrites eAssociation, so when no subclass yields references the
                // last (empty) enumeration is returned, and null is returned when there are no
                // subclasses at all.
                eAssociation = cc.referenceNames(pStartObject, sAssocChild, sRole);
                if (eAssociation.hasMoreElements()) break;
            }
            System.out.println("        **************************");
            return eAssociation;
        }
        eAssociation = cc.referenceNames(pStartObject, sAssociation, sRole);
        return eAssociation;
    }
    /**
     * print method for storage volume table.
     */
    protected void printStorageVolume(CIMObjectPath pSV, CIMObjectPath pSS, CIMObjectPath pSPC, CIMObjectPath pAfSP){
        // Only the volume instance is required: if it cannot be read, the row is skipped and
        // nothing is added to the totals, while failures on the setting or allocation fall back to
        // defaults.
        CIMInstance oSV = null;
        CIMInstance oSS = null;
        CIMInstance oAfSP = null;
        try {
            oSV = _cClient.getInstance(pSV, false, false, false, null);
        }catch (CIMException ce){
            ce.printStackTrace();
            return;
        }
        // Each optional instance is fetched only when its path was found; a failed fetch leaves it
        // null, and the defaults further down apply.
        if (pSS != null){
            try { oSS = _cClient.getInstance(pSS, false, false, false, null); } catch (CIMException ce) { ce.printStackTrace(); }
        }
        if (pAfSP != null){
            try { oAfSP = _cClient.getInstance(pAfSP, false, false, false, null); } catch (CIMException ce) { ce.printStackTrace(); }
        }
        String sElementName = getStringProperty(oSV, "ElementName");
        String sName = getStringProperty(oSV, "Name");
        long nBlockSize = getLongProperty(oSV, "BlockSize");
        long nNumberOfBlocks = getLongProperty(oSV, "NumberOfBlocks");
        // Nominal size in bytes; for example a BlockSize of 512 with 2097152 blocks gives
        // 1073741824 bytes, shown as 1.0 GB.
        long nNominalSize = nBlockSize*nNumberOfBlocks;
        int nDataRedundancy = getIntProperty(oSV, "DataRedundancy");
        int nPackageRedundancy = getIntProperty(oSV, "PackageRedundancy");
        long nSpaceConsumed = 0;
        // Without an allocation instance the volume counts as consuming 0 bytes, which lowers
        // Allocated in the summary.
        if (oAfSP != null) nSpaceConsumed = getLongProperty(oAfSP, "SpaceConsumed");
        String sRAIDName = "????";
        // The RAID column shows the setting's ElementName, or "????" when no setting instance is
        // available.
        if (oSS != null) sRAIDName = getStringProperty(oSS, "ElementName");
        String sPresented = "";
        // "E" in the last column marks a volume that has a SCSI protocol controller.
        if (pSPC != null) sPresented = "E";

        System.out.println(sElementName+" "+sName+" "+nSpaceConsumed+"("+getGB(nSpaceConsumed)+"GB) "+nDataRedundancy+" "+nPackageRedundancy+" "+sRAIDName+" "+nNominalSize+"("+getGB(nNominalSize)+"GB) "+sPresented);
        // Exposed size grows only for volumes with a controller, so the exposed total can never
        // exceed the usable total.
        _nSVCount += 1;
        _nSVSize += nNominalSize;
        _nSVSpaceConsumed += nSpaceConsumed;
        if (pSPC != null) _nSVSizeExposed += nNominalSize;
    }

    /**
     * prints out "storage pool"
     */
    protected void doStoragePool(CIMObjectPath pArray){
        // All pool counters are reset for each array before the pools are walked.
        _nSPNonPrimCount                = 0;
        _nSPNonPrimTMS                  = 0;
        _nSPNonPrimRMS                  = 0;
        _nSPPrimCount                   = 0;
        _nSPPrimTMS                     = 0;
        _nSPPrimRMS                     = 0;
        _nSPNonPrimSpaceConsumed        = 0;
        System.out.println("\nSTORAGE POOLS");
        System.out.println("Name              Prim    SpaceConsumed    TtlManagedSpace   RemManagedSpace");
        System.out.println("----------------------------------------------------------------------------");
        try{
            // Pools are the CIM_HostedStoragePool associators of the array system; a query failure
            // here or below ends the pool table early through the outer catch.
            Enumeration eStoragePool = _cClient.associatorNames(
                    pArray,
                    "CIM_HostedStoragePool",
                    "CIM_StoragePool",
                    null,
                    null);
            if (!eStoragePool.hasMoreElements()){
                System.out.println("**  NO associated StoragePool found");
            }

            while (eStoragePool.hasMoreElements()) {
                CIMObjectPath pStoragePool = (CIMObjectPath)eStoragePool.nextElement();
                // Role "Dependent" selects allocations in which this pool was carved from another
                // pool; only the first one is used, and primordial pools normally have none, so
                // they show dashes.
                Enumeration eAllocatedFromSP = _cClient.referenceNames(
                        pStoragePool,
                        "CIM_AllocatedFromStoragePool",
                        "Dependent");
                CIMObjectPath pAllocatedFromSP = null;
                // When no reference exists, the path stays null and the row shows dashes instead
                // of a consumed size.
                if (eAllocatedFromSP.hasMoreElements()) {
                    pAllocatedFromSP = (CIMObjectPath)eAllocatedFromSP.nextElement();
                }
                printStoragePool(pStoragePool, pAllocatedFromSP);
            }

        }catch (CIMException ce){
            System.out.println("***** EXCEPTION RETRIEVING STORAGE POOLS!!!!! ");
            ce.printStackTrace();
        }
        System.out.println("---------------------------------------------------------");
        System.out.println(" "+_nSPNonPrimCount+" false  "+_nSPNonPrimSpaceConsumed+"("+getGB(_nSPNonPrimSpaceConsumed)+"GB)  "+_nSPNonPrimTMS+"("+getGB(_nSPNonPrimTMS)+"GB)  "+_nSPNonPrimRMS+"("+getGB(_nSPNonPrimRMS)+"GB)");
        System.out.println(" "+_nSPPrimCount+"  true  "+"----------------------  "+_nSPPrimTMS+"("+getGB(_nSPPrimTMS)+"GB)  "+_nSPPrimRMS+"("+getGB(_nSPPrimRMS)+"GB)");
    }

    /**
     * print method for storage pools (called by doStoragePool).
     */
    protected void printStoragePool(CIMObjectPath pSP, CIMObjectPath pAFSP){
        // The pool instance is required; if it cannot be read, the row is skipped and the pool is
        // not counted.
        CIMInstance oSP = null;
        try {
            oSP = _cClient.getInstance(pSP, false, false, false, null);
        }catch (CIMException ce){
            ce.printStackTrace();
            return;
        }
        String sElementName = getStringProperty(oSP, "ElementName");
        // If the Primordial property or its value is missing, false is returned, so such a pool is
        // counted as concrete.
        boolean bPrimordial = getBooleanProperty(oSP, "Primordial");
        long nTotalManagedSpace = getLongProperty(oSP, "TotalManagedSpace");
        long nRemainingManagedSpace = getLongProperty(oSP, "RemainingManagedSpace");
        long nSpaceConsumed = 0;
        String sSpaceConsumed;
        // If the allocation instance cannot be read, the method returns before printing, so the
        // pool is dropped from both the table and the totals.
        if (pAFSP!=null){
            CIMInstance oAFSP = null;
            try {
                oAFSP = _cClient.getInstance(pAFSP, false, false, false, null);
            }catch (CIMException ce){
                ce.printStackTrace();
                return;
            }
            nSpaceConsumed = getLongProperty(oAFSP, "SpaceConsumed");
            sSpaceConsumed = new Long(nSpaceConsumed).toString()+"("+getGB(nSpaceConsumed)+"GB)";
        }else{
            sSpaceConsumed="------------------";
        }

        System.out.println(sElementName+" "+bPrimordial+" "+sSpaceConsumed+" "+nTotalManagedSpace+"("+getGB(nTotalManagedSpace)+"GB) "+nRemainingManagedSpace+"("+getGB(nRemainingManagedSpace)+"GB)");

        // Primordial pools feed the raw capacity figures; concrete pools feed the assigned
        // figures, and only concrete pools add their consumed space.
        if (bPrimordial){
            _nSPPrimCount               += 1;
            _nSPPrimTMS                 += nTotalManagedSpace;
            _nSPPrimRMS                 += nRemainingManagedSpace;
        }else{
            _nSPNonPrimCount            += 1;
            _nSPNonPrimTMS              += nTotalManagedSpace;
            _nSPNonPrimRMS              += nRemainingManagedSpace;
            _nSPNonPrimSpaceConsumed    += nSpaceConsumed;
        }
    }

    /**
     * print DiskDrive table.
     */
    protected void doDiskDrive(CIMObjectPath pArray){
        // Drive counters are reset for each array before the drives are walked.
        _nDDCount                       = 0;
        _nDDCapacity                    = 0;
        System.out.println("\nDISK DRIVES");
        System.out.println("Elt.Nm    Manufacturer     Model     SerialNumber     F/W Version     Capacity");
        System.out.println("------------------------------------------------------------------------------");
        try{
            // Drives are the CIM_SystemDevice associators of the array system, with no role given;
            // a failure in the package or extent queries ends the drive table through the outer
            // catch.
            Enumeration eDiskDrive = _cClient.associatorNames(
                    pArray,
                    "CIM_SystemDevice",
                    "CIM_DiskDrive",
                    null,
                    null);
            if (!eDiskDrive.hasMoreElements()){
                System.out.println("**  NO associated DiskDrive found");
            }
            while (eDiskDrive.hasMoreElements()) {
                CIMObjectPath pDiskDrive = (CIMObjectPath)eDiskDrive.nextElement();
                CIMObjectPath pPhysicalPackage = null;
                CIMObjectPath pStorageExtent = null;
                CIMObjectPath pSoftwareIdentity = null;

                // The first package realizing the drive supplies the name, manufacturer, model and
                // serial number columns.
                Enumeration ePhysicalPackage = _cClient.associatorNames(
                    pDiskDrive,
                    "CIM_Realizes",
                    "CIM_PhysicalPackage",
                    null,
                    null);
                if (!ePhysicalPackage.hasMoreElements()){
                    System.out.println("**  NO associated PhysicalPackage found");
                }
                else {
                    pPhysicalPackage = (CIMObjectPath)ePhysicalPackage.nextElement();
                }

                // The first extent behind the drive supplies its block size and block count, which
                // give the drive's capacity.
                Enumeration eStorageExtent = _cClient.associatorNames(
                    pDiskDrive,
                    "CIM_MediaPresent",
                    "CIM_StorageExtent",
                    null,
                    null);
                if (!eStorageExtent.hasMoreElements()){
                    System.out.println("**  NO associated StorageExtent found");
                }
                else {
                    pStorageExtent = (CIMObjectPath)eStorageExtent.nextElement();
                }

                // The firmware lookup is optional: if the query throws, the enumeration stays null
                // and the version column shows dashes.
                Enumeration eSoftwareIdentity = null;
                try {
                    eSoftwareIdentity = _cClient.associatorNames(
                        pDiskDrive,
                        "CIM_DeviceSoftware",
                        "CIM_SoftwareIdentity",
                        null,
                        null);
                }catch(CIMException ce){
                    // carry on without a firmware version
                }
                if ((eSoftwareIdentity != null) && (eSoftwareIdentity.hasMoreElements())){
                    pSoftwareIdentity = (CIMObjectPath)eSoftwareIdentity.nextElement();
                }
                // Any of the three related paths may be null at this point; printDiskDrive decides
                // how each case is shown.
                printDiskDrive(pDiskDrive, pPhysicalPackage, pStorageExtent, pSoftwareIdentity);
            }
        }catch (CIMException ce){
            System.out.println("***** EXCEPTION RETRIEVING DISK DRIVES!!!!! ");
            ce.printStackTrace();
        }
        System.out.println("------------------------------------------------------------------------");
        System.out.println("  "+_nDDCount+"                                "+_nDDCapacity+"("+getGB(_nDDCapacity)+"GB)");
    }

    /**
     * print method for diskdrive table (called by doDiskDrive).
     */
    protected void printDiskDrive(CIMObjectPath pDD, CIMObjectPath pPP, CIMObjectPath pSE, CIMObjectPath pSI){
        CIMInstance oPP = null;
        CIMInstance oSE = null;
        CIMInstance oSI = null;
        try {
            // A null package path leaves oPP null, and getStringProperty then returns "<missing>"
            // for every package column.
            if (pPP != null) oPP = _cClient.getInstance(pPP, false, false, false, null);
        }catch (CIMException ce){
            ce.printStackTrace();
            return;
        }
        String sElementName = getStringProperty(oPP, "ElementName");
        String sManufacturer = getStringProperty(oPP, "Manufacturer");
        String sModel = getStringProperty(oPP, "Model");
        String sSerialNumber = getStringProperty(oPP, "SerialNumber");
        getStringProperty(oPP, "Caption");
        try {
            oSE = _cClient.getInstance(pSE, false, false, false, null);
        }catch (CIMException ce){
            ce.printStackTrace();
            return;
        }
        long nBlockSize = getLongProperty(oSE, "BlockSize");
        long nNumberOfBlocks = getLongProperty(oSE, "NumberOfBlocks");
        // Capacity in bytes; for example a BlockSize of 512 with 585937500 blocks gives
        // 300000000000 bytes, about 279.4 GB.
        long nCapacity = nBlockSize*nNumberOfBlocks;

        String sVersionString = "--------";
        // If the firmware instance exists but cannot be read, the whole row is skipped, not just
        // its version.
        if (pSI != null) {
            try {
                oSI = _cClient.getInstance(pSI, false, false, false, null);
            }catch (CIMException ce){
                ce.printStackTrace();
                return;
            }
            sVersionString = getStringProperty(oSI, "VersionString");
        }

        System.out.println(sElementName+" "+sManufacturer+" "+sModel+" "+sSerialNumber+" "+sVersionString+"  "+nCapacity+"("+getGB(nCapacity)+"GB)");
        // Only rows that were printed add to the drive count and capacity.
        _nDDCount += 1;
        _nDDCapacity += nCapacity;
    }

    /**
     * testing routine (not actively used)
     */
    protected void enumerateAllocatedFromStoragePool(CIMObjectPath pArray){
        System.out.println("\nAllocatedFromStoragePool (enumerateInstanceNames)");
        System.out.println("Antecedent     Reference     SpaceConsumed");
        System.out.println("---------------------------------------------------------");
        try {
            // The namespace is copied from the array path so the class-wide enumeration runs in
            // the array's namespace.
            CIMObjectPath pProto = new CIMObjectPath("CIM_AllocatedFromStoragePool");
            pProto.setNameSpace(pArray.getNameSpace());
            // Lists every allocation instance name in that namespace, not just those belonging to
            // this array, and prints each one through printAfSP.
            Enumeration eAfSP = _cClient.enumerateInstanceNames(pProto);
            if (eAfSP == null || !eAfSP.hasMoreElements()){
                System.out.println("No CIM_AllocatedFromStoragePool found!!!");
            }
            while (eAfSP.hasMoreElements()){
                CIMObjectPath pAfSP = (CIMObjectPath)eAfSP.nextElement();
                printAfSP(pAfSP);
            }
        } catch(CIMException ce){
            System.out.println("CIMException trying to enumerate AllocatedFromStoragePool");
            ce.printStackTrace();
        }
    }

    /**
     * testing routine (called by enumerateAllocatedFromStoragePool)
     */
    protected void printAfSP(CIMObjectPath pAfSP){
        CIMInstance oAfSP = null;
        try {
            oAfSP = _cClient.getInstance(pAfSP, false, false, false, null);
        }catch (CIMException ce){
            ce.printStackTrace();
            return;
        }
        // Each line shows the parent (Antecedent) path, the child (Dependent) path and the space
        // consumed.
        long nSpaceConsumed = getLongProperty(oAfSP, "SpaceConsumed");
        CIMObjectPath pAntecedent = getPathProperty(oAfSP, "Antecedent");
        CIMObjectPath pDependent = getPathProperty(oAfSP, "Dependent");
        System.out.println("["+pAntecedent+"] ["+pDependent+"] "+nSpaceConsumed+"("+getGB(nSpaceConsumed)+"GB)");
    }

    /**
     * test routine (not actively used)
     */
    protected void enumerateAllocatedFromStoragePool2(CIMObjectPath pArray){
        System.out.println("\nAllocatedFromStoragePool (enumerateInstances)");
        System.out.println("Antecedent     Reference     SpaceConsumed");
        System.out.println("---------------------------------------------------------");
        try {
            CIMObjectPath pProto = new CIMObjectPath("CIM_AllocatedFromStoragePool");
            pProto.setNameSpace(pArray.getNameSpace());
            // Same listing as enumerateAllocatedFromStoragePool, but it fetches whole instances in
            // one call, so no getInstance is needed per entry.
            Enumeration eAfSP = _cClient.enumerateInstances(pProto,false,false,false,false,null);
            if (eAfSP == null || !eAfSP.hasMoreElements()){
                System.out.println("No CIM_AllocatedFromStoragePool found!!!");
            }
            while (eAfSP.hasMoreElements()){
                CIMInstance oAfSP = (CIMInstance)eAfSP.nextElement();
                printAfSP2(oAfSP);
            }
        } catch(CIMException ce){
            System.out.println("CIMException trying to enumerate AllocatedFromStoragePool");
            ce.printStackTrace();
        }
    }

    /**
     * test routine (called by enumerateAllocatedFromStoragePool2)
     */
    protected void printAfSP2(CIMInstance oAfSP){
        // Works on an instance that was already fetched, so there is no server call and no failure
        // path of its own.
        long nSpaceConsumed = getLongProperty(oAfSP, "SpaceConsumed");
        CIMObjectPath pAntecedent = getPathProperty(oAfSP, "Antecedent");
        CIMObjectPath pDependent = getPathProperty(oAfSP, "Dependent");
        System.out.println("["+pAntecedent+"] ["+pDependent+"] "+nSpaceConsumed+"("+getGB(nSpaceConsumed)+"GB)");
    }

    /**
     * closes the client, ignoring errors.
     */
     protected void close(){
         // Errors while closing are dropped so that main can still reach System.exit(0).
         try{
             _cClient.close();
         }catch (CIMException ce){}
     }

    //-------------------------------------------
    // utility convenience routines
    //-------------------------------------------

    private String getStringProperty(CIMInstance inst, String prop) {

        // A null instance is treated like a missing property, and the result is never null: it is
        // either the trimmed string value or one of the markers "<missing>", "<null>" or
        // "<badtype>".
        CIMProperty instProp = (inst == null) ? null : inst.getProperty (prop);
        if (instProp == null) {
            return "<missing>";
        }
        CIMValue instVal = instProp.getValue ();
        if (instVal == null) {
            return "<null>";
        }
        // Only values of CIM string type are returned; any other type gives "<badtype>" instead of
        // a ClassCastException.
        if (instVal.getType().getType()== CIMDataType.STRING) {
            return ((String)instVal.getValue ()).trim();
        }
        return "<badtype>";
    }

    private byte[] getByteProperty(CIMInstance inst, String prop) {

        // A null instance, property or value raises NullPointerException, which is caught, and a
        // fixed hex string is converted instead.
        try {
            CIMProperty instProp = inst.getProperty (prop);
            CIMValue instVal = instProp.getValue ();
            return getBytes((String) instVal.getValue());
        }catch (NullPointerException npe) {
            return getBytes("000000000000");
        }
    }

    private boolean getBooleanProperty(CIMInstance inst, String prop) {

        // inst must be non-null; a missing property or value is logged and gives false.
        CIMProperty instProp = inst.getProperty (prop);
        if (instProp == null) {
            System.out.println("** Missing property for boolean "+prop);
            return false;
        }
        CIMValue instVal = instProp.getValue ();
        if (instVal == null) {
            System.out.println("** Missing value for boolean "+prop);
            return false;
        }
        // The cast assumes a CIM boolean value; any other type throws ClassCastException.
        return ((Boolean)instVal.getValue()).booleanValue();
    }

    private int getIntProperty(CIMInstance inst, String prop) {

        CIMProperty instProp = inst.getProperty (prop);
        if (instProp == null) {
            System.out.println("** Missing property for int "+prop);
            return 0;
        }
        CIMValue instVal = instProp.getValue ();
        if (instVal == null) {
            System.out.println("** Missing value for int "+prop);
            return 0;
        }
        // The cast assumes a CIM uint16 value; any other type throws ClassCastException, and a
        // missing property or value gives 0.
        return ((UnsignedInt16)instVal.getValue()).intValue();
    }

    private long getLongProperty(CIMInstance inst, String prop) {

        CIMProperty instProp = inst.getProperty (prop);
        if (instProp == null) {
            System.out.println("** Missing property for long "+prop);
            return 0;
        }
        CIMValue instVal = instProp.getValue ();
        if (instVal == null) {
            System.out.println("** Missing value for long "+prop);
            return 0;
        }
        // The cast assumes a CIM uint64 value, which covers sizes such as BlockSize,
        // NumberOfBlocks and SpaceConsumed; a missing property or value gives 0.
        return ((UnsignedInt64)instVal.getValue()).longValue();
    }

    private CIMObjectPath getPathProperty(CIMInstance inst, String prop) {

        CIMProperty instProp = inst.getProperty (prop);
        if (instProp == null) {
            System.out.println("** Missing property for path "+prop);
            return null;
        }
        CIMValue instVal = instProp.getValue ();
        if (instVal == null) {
            System.out.println("** Missing value for path "+prop);
            return null;
        }
        // Only reference-typed values come back as paths; any other type gives null, as a missing
        // property does.
        if (instVal.getType().getType() == CIMDataType.REFERENCE) {
            return (CIMObjectPath)instVal.getValue ();
        }
        return null;
    }

    private Vector getVectorProperty(CIMInstance inst, String prop) {

        CIMProperty instProp = inst.getProperty (prop);
        if (instProp == null) {
            System.out.println("** Missing property for Vector "+prop);
            return null;
        }
        CIMValue instVal = instProp.getValue ();
        if (instVal == null) {
            System.out.println("** Missing value for Vector "+prop);
            return null;
        }
        // An array-valued property is returned as its Vector; a missing property or value gives
        // null.
        return (Vector)instVal.getValue ();
    }

    /**
     * converts a hex string to a byte array.<br>
     * <br>
     * @param name the string that needed to be converted to byte array.<br>
     *
     * @return the byte array<br>
     *
     */
    private byte[] getBytes (String name) {

        // A null string returns a fixed array instead of being parsed.
        if (name == null) {
            byte retByte[] = {0,0,0,0,0,0,0,0,0,0,0};
            return retByte;
        }

        byte retByteArray[];
        // One byte is allocated for each pair of hex digits, plus one for a leftover single digit;
        // for example "1A2" has length 3 and gets 3/2+1 = 2 bytes.
        if ((name.length() % 2) == 0)  {
            retByteArray = new byte[name.length() / 2];
        }
        else {
            retByteArray = new byte[name.length() / 2 + 1];
        }
        int idx = 0;
        String temp;

        // Two characters are taken at a time from the front, and a final lone character becomes
        // its own byte, so "1A2" becomes {0x1A, 0x02}.
        while(name.length() > 0) {
            if (name.length() >= 2) {
                temp = name.substring(0, 2);
            }
            else {
                temp = name.substring(0, 1);
            }

            // Non-hex characters make Integer.valueOf throw NumberFormatException; values above
            // 0x7F wrap through byteValue, so "FF" becomes -1.
            retByteArray[idx++] = Integer.valueOf(temp, 16).byteValue();

            if (name.length() >= 2) {
                name = name.substring(2);
            }
            else {
                name = name.substring(1);
            }
        }

        return retByteArray;
    }

    // bytes -> GB rounded to two decimals, as a string
    private String getGB(long value) {
        // Bytes are divided by 1024^3, so 1073741824 bytes is exactly 1.0.
        double f = (double)value/(1024.0*1024.0*1024.0);
        double g;
        // Adding 0.005 (or subtracting it for negatives) and then truncating through the int cast
        // rounds half away from zero to two decimals; for example 1.2349 becomes 1.23 and 1.235
        // becomes 1.24.
        if (f < 0)
            g = ((int)((f-0.005)/0.01))*0.01;
        else
            g = ((int)((f+0.005)/0.01))*0.01;
        String s = Double.toString(g);
        // The string is cut to at most two digits after the point, to drop floating-point noise;
        // for example 0.07000000000000001 becomes "0.07", and 1.5 stays "1.5".
        return s.substring(0,s.indexOf(".")+Math.min(3,s.length()-s.indexOf(".")));
    }

    /**
     * shorthand for syntax display (not used)
     */
    public static void displaySyntax(){
        // The usage text lists the positional order that main reads: host, port, namespace, user,
        // password.
        System.out.println("Usage: CapTest <host> [<port> [<namespace> [<user> <passwd>]]]");
        System.out.println("       Defaults:  ...   5989 root administrator administrator");
    }

    /**
     * tool entry point; parses command line arguments, connects, looks
     * for arrays, runs doCapacity() for each array, closes via close(), exits.
     */
    public static void main(String args[]){
        // Fallback values, used for any position that neither the arguments nor the dialog supply.
        String host      = "arrayhost.example";
        String port      = "5989";
        String namespace = "root";
        String user      = "administrator";
        String password  = "administrator";

		System.out.println (TOOL+" "+VERSION);
		System.out.println ("------------------");

		// With zero or one argument a dialog asks for the settings; a single argument is passed to
		// it along with the request.
		if (args.length <= 1) {
            // ask for connection parameters when not given on the command line
            Gui g = new Gui();
            Properties p = null;
            if (args.length == 1) {
                p = g.getUserInput(args[0]);
            }
            else {
                p = g.getUserInput();
            }

            // Only a non-empty result replaces args, with values read from the keys ip, port,
            // namespace, user and pass; otherwise the original arguments and the defaults apply.
            if (p != null && p.size() != 0) {
                String[] cmdArgs = new String[5];
                cmdArgs[0] = p.getProperty("ip");
                cmdArgs[1] = p.getProperty("port");
                cmdArgs[2] = p.getProperty("namespace");
                cmdArgs[3] = p.getProperty("user");
                cmdArgs[4] = p.getProperty("pass");

                // After this, args always has five entries, so each positional override below is
                // taken from the dialog values.
                args = cmdArgs;

            }

        }

        // Arguments are positional, so setting a user means also giving host, port and namespace.
        if (args.length > 0){host      = args[0];}
        if (args.length > 1){port      = args[1];}
        if (args.length > 2){namespace = args[2];}
        if (args.length > 3){user      = args[3];}
        if (args.length > 4){password  = args[4];}

        // The constructor only stores and prints the settings; connect below is what contacts the
        // server.
        CapTest capTest = new CapTest(host, user, password, namespace, port);

        // If both protocols fail, connect ends the process, so the discovery below always runs on
        // a connected client.
        capTest.connect();

        capTest.findArrays();
        int n = capTest.getArrayCount();
        System.out.println("Array count = "+n);

        // Arrays are reported in discovery order, and each doCapacity call starts from freshly
        // reset totals.
        for (int i=0; i < n; i++){
            System.out.println("\nArray["+i+"]");
            capTest.doCapacity(i);
        }

        capTest.close();

        // An explicit exit ends the process with status 0 once every array has been reported.
        System.exit(0);
    }
}
