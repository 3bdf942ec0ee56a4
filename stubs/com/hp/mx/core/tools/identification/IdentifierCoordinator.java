// Stand-in for the management server's identifier coordinator; only its debug output, shared by
// the identifiers it runs, is used.
package com.hp.mx.core.tools.identification;

import com.hp.mx.utilities.DebugSubsystem;

public class IdentifierCoordinator {
	public static DebugSubsystem myDebug = new DebugSubsystem(IdentifierCoordinator.class);
}
