/*
 * Adds a per-instance prefix to messages sent to one shared debug subsystem, which is created
 * lazily by the first instance. Each constructor call raises a static counter, so instances get
 * prefixes such as "{1}" and "{2}" that tell their output apart.
 */
package com.hp.storage.dc;

import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.Hashtable;

public class WbemTrace {
	private static int nInstance = 0;
	private static DebugSubsystem trace = null;
	private static Hashtable hash = new Hashtable();
	private String sPrefix;

	public WbemTrace() {
		// The shared hashtable serves only as the lock, so that the lazy creation and the counter
		// increment happen once per construction, even across threads.
		synchronized(hash) {
			if (trace == null) {
				trace = DebugOutput.getDebugSubsystem("DcStorageWAE", "");
			}
			nInstance++;
			sPrefix = "{" + nInstance + "}";
		}
	}
	public void panic(String sMessage_in) {
		trace.panic(sPrefix + sMessage_in);
	}
	public void severe(String sMessage_in) {
		trace.severe(sPrefix + sMessage_in);
	}
	public void error(String sMessage_in) {
		trace.error(sPrefix + sMessage_in);
	}
	public void exception(Exception e_in) {
		// Unlike the other methods, this one passes the exception without the instance prefix.
		trace.exception(e_in);
	}
	public void exception2(String sMessage_in, Exception e_in) {
		trace.error(sPrefix+"Exception: " + sMessage_in);
		trace.exception(e_in);
	}
	public void warning(String sMessage_in) {
		trace.warning(sPrefix + sMessage_in);
	}
	public void fine(String sMessage_in) {
		trace.fine(sPrefix + sMessage_in);
	}
	public void finer(String sMessage_in) {
		trace.finer(sPrefix + sMessage_in);
	}
	public void finest(String sMessage_in) {
		trace.finest(sPrefix + sMessage_in);
	}
	public static void main(String argv[]) {
		System.exit(1);
	}
}
