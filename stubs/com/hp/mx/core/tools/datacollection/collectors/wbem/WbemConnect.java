// Stand-in for the management server's WBEM collector connection set-up. The server prepares
// its CIM client configuration file here before any collection; the CIM client stand-in reads
// no configuration file, so there is nothing to prepare.
package com.hp.mx.core.tools.datacollection.collectors.wbem;

public class WbemConnect
{
	public void initializeConfigFile()
	{
	}
}
