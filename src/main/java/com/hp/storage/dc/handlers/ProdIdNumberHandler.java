package com.hp.storage.dc.handlers;

import com.hp.mx.core.persistence.databean.CIM_ComputerSystem;
import com.hp.mx.core.persistence.databean.CIM_PhysicalPackage;
import com.hp.mx.core.persistence.databean.CIM_Product;
import com.hp.mx.core.persistence.util.storage.CIM_ProductComparator;
import com.hp.storage.dc.DerivedPropertyHandler;
import com.hp.storage.dc.WbemTrace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
  * Sets the product identifying number for the computer system.  It is taken from the first of
  * the products of all physical packages once they are sorted.
  */
public class ProdIdNumberHandler implements DerivedPropertyHandler {

	/*
	 * Our trace object.
	 */
	private WbemTrace _tr = null;
	
	/**
	 * @see com.hp.storage.dc.DerivedPropertyHandler#mapDerivedProperties(java.lang.Object, com.hp.storage.dc.WbemTrace)
	 */
	public void mapDerivedProperties(Object dataStructure, WbemTrace tracer) {
		if(tracer == null) {
			throw new IllegalArgumentException("ProdIdNumberHandler::mapDerivedProperties(): " + 
				"WbemTrace object required");
		}
		_tr = tracer;

		if(dataStructure == null) {
			_tr.error("ProdIdNumberHandler::mapDerivedProperties(): Got a null data structure.");
			return;
		}
		else if(dataStructure instanceof CIM_ComputerSystem) {
			_tr.finest("ProdIdNumberHandler::mapDerivedProperties(): Got a CIM_ComputerSystem");
			CIM_ComputerSystem cs = (CIM_ComputerSystem)dataStructure;
			updateProductIdentifyingNumber(cs);
		}
	}

	private void updateProductIdentifyingNumber(CIM_ComputerSystem cs) {

		// The packages are copied into a list, so getPhysicalPackages must not return null.
		ArrayList physicalPackages = new ArrayList(cs.getPhysicalPackages());
		ArrayList products = new ArrayList();
		
		// First, iterate through all of the product of all of the physical packages.
		Iterator it = physicalPackages.iterator();
		if(it != null) {
			while(it.hasNext()) {
				CIM_PhysicalPackage pp = (CIM_PhysicalPackage)it.next();
				// A package whose product set is null throws here.
				ArrayList packageProducts = new ArrayList((pp.getProducts()));
				
				Iterator it2 = packageProducts.iterator();
				if(it2 != null) {
					while(it2.hasNext()) {
						CIM_Product p = (CIM_Product)it2.next();
						products.add(p);
					}
				}
			}
		}
		
		// Without any product there is no identifying number to set.
		if(products.isEmpty()) {
			// The earlier identifying number is left unchanged when there are no products.
			return;
		}
		
		// Now, sort all of the products.
		Collections.sort(products, new CIM_ProductComparator());
		
		// Get the top one, and use this identifying number.
		CIM_Product p = (CIM_Product)products.get(0);
		
		// The value may be null if the top product has no identifying number.
		cs.setR_ProductIdentifyingNumber(p.getIdentifyingNumber());
	}
}
