// Stand-in for the management server's data collector plug-in interface: the server hands a
// collector its CollectorControls and then asks what it could not collect.
package com.hp.mx.core.tools.datacollection.collectors;

import java.util.Collection;

public interface Collector
{
	int performCollection(CollectorControls ccIn);

	void cleanUp();

	Collection getUncollectedList();

	void determinePlatform(String sProfile) throws CollectorException;
}
