package com.hp.storage.dc.handlers;

import com.hp.mx.core.persistence.databean.CIM_ComputerSystem;

/**
 * Sets the combined operational/health status strings on CIM_ComputerSystem and CIM_NetworkPort. 
 */
public class InterconnectStatusHandler extends OperationalStatusValueHandler 
{
    @Override
    protected void updateStatusValues(CIM_ComputerSystem cs) {
        
        // The computer system itself.
        cs.setR_OperationalStatus(convertArray(cs.getOperationalStatus()));

        // Now update all ports on the computer system.
        super.setPortStatuses(cs.getPorts());
    }
}
