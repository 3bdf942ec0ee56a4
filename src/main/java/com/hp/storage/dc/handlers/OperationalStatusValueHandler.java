package com.hp.storage.dc.handlers;

import com.hp.mx.core.persistence.databean.CIM_ComputerSystem;
import com.hp.mx.core.persistence.databean.CIM_NetworkPort;
import com.hp.storage.dc.DerivedPropertyHandler;
import com.hp.storage.dc.WbemTrace;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Sets the combined operational/health status strings on CIM_ComputerSystem, CIM_NetworkPort and
 * CIM_PortController. 
 */
public abstract class OperationalStatusValueHandler implements DerivedPropertyHandler {

    /*
     * Our trace object.
     */
    protected WbemTrace _tr = null;
    
    /**
     * @see com.hp.storage.dc.DerivedPropertyHandler#mapDerivedProperties(java.lang.Object, com.hp.storage.dc.WbemTrace)
     */
    public void mapDerivedProperties(Object dataStructure, WbemTrace tracer) {
        if(tracer == null) {
            throw new IllegalArgumentException(
                    "OperationalStatusHandler::mapDerivedProperties(): " + 
                    "WbemTrace object required");
        }
        _tr = tracer;

        if(dataStructure == null) {
            _tr.error("OperationalStatusHandler::mapDerivedProperties(): Got a null data structure.");
            return;
        }
        else if(dataStructure instanceof CIM_ComputerSystem) {
            _tr.finest(
                    "OperationalStatusHandler::mapDerivedProeprties(): Got a CIM_ComputerSystem");
            CIM_ComputerSystem cs = (CIM_ComputerSystem)dataStructure;
            
            // Call the abstract method that needs to be implemented.
            updateStatusValues(cs);
        }
    }

    /**
     * Updates the computer system.
     */
    abstract protected void updateStatusValues(CIM_ComputerSystem cs);
    
    /**
     * With a given Short array, makes a simple comma delimited string.  It first puts the values
     * in a TreeSet so that the values come out in a predictable order.
     */
    protected String convertArray(Short[] opStats) {
        StringBuffer sb = new StringBuffer();
        // A null or empty array yields "".
        if(opStats != null && opStats.length > 0) {
            // A single value is written as it is, with no set in between.
            if(opStats.length == 1) {
                sb.append(opStats[0].toString());
            }
            else {
                // The values are sorted as strings and duplicates are dropped. For example, {10,
                // 2, 2} becomes "10,2" because "10" sorts before "2".
                TreeSet set = new TreeSet();
                for(int i =0; i < opStats.length; i++) {
                    // A null element throws a NullPointerException here.
                    set.add(opStats[i].toString());
                }
                Iterator it = set.iterator();
                while(it.hasNext()) {
                    String s = (String)it.next();
                    if(sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(s);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Takes the OperationalStatus array of each network port within the set and translates it 
     * into a comma separated string, so that each port will have just one r_OperationalStatus value.
     * @param networkPorts A set of CIM_NetworkPort objects.
     */
    protected void setPortStatuses(Set networkPorts) {
        Iterator it = networkPorts.iterator();
        while(it.hasNext()) {
            CIM_NetworkPort np = (CIM_NetworkPort)it.next();
            // Each port's earlier status string is replaced.
            np.setR_OperationalStatus(convertArray(np.getOperationalStatus()));
        }
    }
}
