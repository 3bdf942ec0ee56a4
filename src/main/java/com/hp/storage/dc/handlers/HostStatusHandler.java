package com.hp.storage.dc.handlers;

import com.hp.mx.core.persistence.databean.CIM_ComputerSystem;
import com.hp.mx.core.persistence.databean.CIM_PortController;

import java.util.Iterator;
import java.util.Set;

/**
 * Sets the combined operational/health status strings on CIM_ComputerSystem, CIM_NetworkPort and
 * CIM_PortController. 
 */
public class HostStatusHandler extends OperationalStatusValueHandler 
{
    /**
     * The computer system is set first, then each controller followed by its own ports.
     */
    @Override
    protected void updateStatusValues(CIM_ComputerSystem cs) {
        
        // The computer system itself.
        cs.setR_OperationalStatus(convertArray(cs.getOperationalStatus()));

        // Jump onto the port statuses.
        Set portControllers = cs.getPortControllers();
        Iterator it = portControllers.iterator();
        while(it.hasNext()) {
            CIM_PortController pctrl = (CIM_PortController)it.next();

            // Just per port controller!
            pctrl.setR_OperationalStatus(convertArray(pctrl.getOperationalStatus()));

            // Now update all ports for this port controller.
            super.setPortStatuses(pctrl.getPorts());
        }
    }
}
