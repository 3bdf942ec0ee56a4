// Stand-in for the management server's path properties: each named directory (e.g. DATACOL) is a
// directory of that name under the server's home, set with the system property mx.home
// (default: the working directory).
package com.hp.mx.utilities;

import java.io.File;

public class MxPathProperty
{
	public static File getExpandedFilePath(String sPathProperty, String sSubPath)
	{
		return new File(new File(System.getProperty("mx.home", "."), sPathProperty), sSubPath);
	}
}
