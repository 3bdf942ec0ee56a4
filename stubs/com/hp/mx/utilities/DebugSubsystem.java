// Stand-in for the management server's debug subsystem: a named source of trace messages.
// Each message is one line on standard output, "<LEVEL> <name>: <text>", written only when its
// level is at or above the level named by the system property mx.debug.level
// (finest, finer, fine, warning, error, severe, panic or off; default warning).
package com.hp.mx.utilities;

import java.text.MessageFormat;

public class DebugSubsystem
{
	private static final String[] LEVELS = { "FINEST", "FINER", "FINE", "WARNING", "ERROR", "SEVERE", "PANIC", "OFF" };
	private final String sName;

	public DebugSubsystem(Class c)
	{
		this(c.getSimpleName());
	}

	DebugSubsystem(String sName)
	{
		this.sName = sName;
	}

	/** Index into LEVELS of the level set by mx.debug.level; an unknown name counts as warning. */
	static int threshold()
	{
		String s = System.getProperty("mx.debug.level", "warning").trim().toUpperCase();
		for (int i = 0; i < LEVELS.length; i++)
			if (LEVELS[i].equals(s))
				return i;
		return 3;
	}

	private void log(int nLevel, String sText)
	{
		if (nLevel < threshold())
			return;
		// one line per message: line breaks inside the text are folded
		String s = String.valueOf(sText).trim().replace("\r", "").replace("\n", " | ");
		System.out.println(LEVELS[nLevel] + " " + sName + ": " + s);
	}

	private static String describe(Throwable t)
	{
		String s = String.valueOf(t);
		for (Throwable c = t == null ? null : t.getCause(); c != null && c != c.getCause(); c = c.getCause())
			s += " caused by " + c;
		return s;
	}

	public void finest(String s) { log(0, s); }
	public void finer(String s) { log(1, s); }
	public void fine(String s) { log(2, s); }
	public void fine(String sPattern, Object[] aoArgs) { log(2, MessageFormat.format(sPattern, aoArgs)); }
	public void enter(String s) { log(1, "enter " + s); }
	public void exit(String s) { log(1, "exit " + s); }
	public void warning(String s) { log(3, s); }
	public void error(String s) { log(4, s); }
	public void exception(String s) { log(4, "exception: " + s); }
	public void exception(Throwable t) { log(4, "exception: " + describe(t)); }
	public void severe(String s) { log(5, s); }
	public void panic(String s) { log(6, s); }
	public void panic(Throwable t) { log(6, describe(t)); }
}
