// Stand-in for the management server's core transaction. The stand-in node registry and MPO list
// keep their data in memory and apply each change at once, so a transaction carries no state.
package com.hp.mx.core.daemon;

public class MxCoreTransaction {
}
