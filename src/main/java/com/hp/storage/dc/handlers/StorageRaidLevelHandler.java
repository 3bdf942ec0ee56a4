package com.hp.storage.dc.handlers;

import com.hp.mx.core.persistence.databean.CIM_ComputerSystem;
import com.hp.mx.core.persistence.databean.CIM_StorageSetting;
import com.hp.mx.core.persistence.databean.CIM_StorageVolume;
import com.hp.storage.dc.DerivedPropertyHandler;
import com.hp.storage.dc.WbemTrace;

import java.util.Iterator;
import java.util.Set;

/**
 * Fills a RAID level on every storage volume of a computer system, taking it from the first
 * setting when one exists and otherwise deriving it from the package and data redundancy counts.
 */
public class StorageRaidLevelHandler implements DerivedPropertyHandler
{
	private WbemTrace _tr = null;		// Set the first time we call mapDerivedProperties()

	/**
	 * The trailing asterisk marks a level set by this handler rather than reported by a provider;
	 * all derived values keep it.
	 */
	private static final String RAID0 = "RAID 0 *";  // asterisk means it was manually set by some handler
	private static final String RAID1 = "RAID 1 *";
	private static final String RAID5 = "RAID 5 *";
	private static final String RAID6 = "RAID 6 *";

	// For these, we don't know if it's really 15 or 51.
	private static final String RAID15_51 = "RAID 15/51 *";
	
	// Some other value
	private static final String UNKNOWN_RAID_LEVEL = "Unknown *";
	
	/**
	 * Calculates a RAID level for each Storage Volume that does not have any Settings defined.
	 * A RAID level property is added to the Storage Volume data bean regardless of whether or
	 * not Settings existed at the time the Volume data bean was created.
	 * @param dataStructure
	 * @param tracer
	 */
	public void mapDerivedProperties(Object dataStructure, WbemTrace tracer)
	{
		// A tracer is required on every call; it replaces any tracer kept from an earlier call.
		if (tracer == null) {
			throw new IllegalArgumentException("StorageRaidLevelHandler::mapDerivedProperties(): WbemTrace object required");
		} else {
			_tr = tracer;	
		}
		
		// A null input is logged and ignored, and any input that is not a computer system falls
		// through untouched.
		if (dataStructure == null) {
			_tr.error("StorageRaidLevelHandler::mapDerivedProperties(): Got a null data structure.");
			return;
		}
		// If this is a Computer System
		if (dataStructure instanceof CIM_ComputerSystem) {
			_tr.finest("StorageRAIDLevelHandler::mapDerivedProeprties(): Got a CIM_ComputerSystem");
			
			// First get all of the volumes
			CIM_ComputerSystem cs = (CIM_ComputerSystem) dataStructure;			
			Set s = cs.getStorageVolumes();
			Iterator it = s.iterator();
			while (it.hasNext()) {
				CIM_StorageVolume volume = (CIM_StorageVolume) it.next();
								
				// Now check for settings on Volume
				Iterator ii = volume.getSettings().iterator();
				// If there are any RAID settings on Volume already, just use the value
				if (ii.hasNext()) {
					// didn't do while() as only need to set once
					if (ii.hasNext()) {
						CIM_StorageSetting ss = (CIM_StorageSetting) ii.next();
						_tr.finest("StorageRAIDLevelHandler::mapDerivedProeprties(): Setting RAID level from provider");
		    			// Only the first setting from the set's iterator is used, so with several
		    			// settings the chosen name depends on the set's order.
		    			volume.setR_RaidLevel(ss.getElementName());
					}
					// Else, no settings on Volume. Let's calculate one ourselves
				} else {
	    			// Runs only when the volume has no settings at all.
	    			volume.setR_RaidLevel(calculateRAIDLevel(volume.getPackageRedundancy(), 
	    					                                 volume.getDataRedundancy()));
					_tr.finest("StorageRAIDLevelHandler::mapDerivedProeprties(): Must calculate RAID level");
				}
			}
		}
	}
	
	/**
	 * Calculates the more common RAID levels (0, 1, 5, 6 and 15/51) using the values for DataRedundancy and
	 * PackageRedundancy.  Others values for PackageRedundancy are ambiguous while on others, it is
	 * not possible to determine the difference unless inspecting the underlying capacity as well.
	 * @param packageRedundancy
	 * @param dataRedundancy
	 * @return String of the RAID LEVEL. Will not return null
	 */
	private final String calculateRAIDLevel(short packageRedundancy, short dataRedundancy)
	{
		// Any pair not matched below, including negative counts or package redundancy above 2,
		// gives the unknown value, so the result is never null.
		String raidLevel = UNKNOWN_RAID_LEVEL;
		
    	switch (packageRedundancy) {
    	  case 0:
			  if (dataRedundancy == 1) {
				  raidLevel = RAID0;
			  }
			  break;
    	  // One package of redundancy with data redundancy 1 is RAID 5, with data redundancy 2 it
    	  // is RAID 1.
    	  case 1:
			  if (dataRedundancy == 1) {
				  raidLevel = RAID5;
			  }
			  else if (dataRedundancy == 2) {
				  raidLevel = RAID1;
			  }
			  break;
    	  // Two packages of redundancy with data redundancy 2 cannot tell RAID 15 from 51, so both
    	  // are named.
    	  case 2:
			  if (dataRedundancy == 1) {
				  raidLevel = RAID6;
			  }
			  else if (dataRedundancy == 2) {
				  raidLevel = RAID15_51;
			  }
			  break;
		}
		
		return raidLevel;
	}
}
