package com.hp.storage.dc;

//
//==============================================================================================
//
/**
 * DerivedPropertyHandler  - interface for creating derived properties
 * 
 */
public interface DerivedPropertyHandler
{
/**
 * 
 * mapDerivedProperties - sets the values for the derived properties of an object 
 * 
 * @param derivedClassInstance an object that can be cast to appropriate derived class
 * @param trace used to supply tracing information
 * 
 *         
 */	

    public void mapDerivedProperties(Object derivedClassInstance, WbemTrace trace);

}
