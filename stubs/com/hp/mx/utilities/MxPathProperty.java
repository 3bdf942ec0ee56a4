// Stand-in for the management server's path properties: named directories of the server's
// installation, under a home directory set with the system property mx.home (default: the
// working directory). DATACOL is config/datacol.
package com.hp.mx.utilities;

import java.io.File;

public class MxPathProperty
{
	public static File getExpandedFilePath(String sPathProperty, String sSubPath)
	{
		String sDir = "DATACOL".equals(sPathProperty) ? "config/datacol" : sPathProperty;
		return new File(new File(System.getProperty("mx.home", "."), sDir), sSubPath);
	}
}
