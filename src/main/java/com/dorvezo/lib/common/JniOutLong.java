/*
 * Mutable holder for a single long value, zero until setValue is called.
 */
package com.dorvezo.lib.common;

public class JniOutLong 
{
	private long nValue;
	public void setValue(long parVal)
	{
		this.nValue = parVal;
	}

	public long getValue()
	{
		return this.nValue;
	}
}
