// Stand-in for the management server's global settings store: each setting is a system property
// of the same name (e.g. -DWBEM_Data_Collection_Timeout=300000); an unset or unreadable setting
// gives the default the caller passes.
package com.hp.mx.database;

public class GlobalSettings
{
	public static String getProperty(String sKey, String sDefault)
	{
		return System.getProperty(sKey, sDefault);
	}

	public static int getPropertyAsInt(String sKey, int nDefault)
	{
		try
		{
			return Integer.parseInt(System.getProperty(sKey, "").trim());
		}
		catch (NumberFormatException e)
		{
			return nDefault;
		}
	}
}
