/*
 * Mutable holder for a single int value, zero until setValue is called.
 */
package com.dorvezo.lib.common;

public class JniOutInt 
{
	private int nValue;
	public void setValue(int parVal)
	{
		this.nValue = parVal;
	}

	public int getValue()
	{
		return this.nValue;
	}
}
