// Stand-in for the management server's debug output facility: hands out the named debug
// subsystems (see DebugSubsystem for the output format and the mx.debug.level setting).
package com.hp.mx.utilities;

public class DebugOutput
{
	public static DebugSubsystem getDebugSubsystem(String sName, String sSubName)
	{
		return new DebugSubsystem(sSubName == null || sSubName.length() == 0 ? sName : sName + "." + sSubName);
	}

	/** Starts the debug output of a server process: one line naming the process and the level. */
	public static void initializeServerSideDebugs(String sProcess)
	{
		System.out.println(sProcess + ": debug output at level "
				+ System.getProperty("mx.debug.level", "warning") + " (set with -Dmx.debug.level)");
	}
}
