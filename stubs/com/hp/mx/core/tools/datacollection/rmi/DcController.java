// Stand-in for the management server's data collection controller, which the collectors ask
// whether a running collection was cancelled or its node deleted. This stand-in host offers no
// way to cancel a collection or delete a node, so neither ever happens.
package com.hp.mx.core.tools.datacollection.rmi;

public class DcController
{
	private static final DcController defaultController = new DcController();

	public static DcController getDefaultController()
	{
		return defaultController;
	}

	public boolean isDcAbandonned(String sDevName)
	{
		return false;
	}

	public boolean isNodeDeleted(String sDevName)
	{
		return false;
	}
}
