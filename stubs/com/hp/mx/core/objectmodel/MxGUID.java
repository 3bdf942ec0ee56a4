// Stand-in for the management server's object identifier: a numeric key.
package com.hp.mx.core.objectmodel;

public class MxGUID
{
	private final long lKey;

	public MxGUID(long lKey)
	{
		this.lKey = lKey;
	}

	public long getKey()
	{
		return lKey;
	}

	public boolean equals(Object o)
	{
		return o instanceof MxGUID && ((MxGUID) o).lKey == lKey;
	}

	public int hashCode()
	{
		return (int) (lKey ^ (lKey >>> 32));
	}

	public String toString()
	{
		return Long.toString(lKey);
	}
}
