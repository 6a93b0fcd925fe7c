/*
 * Mutable holder for a byte array reference, null until setValue stores one.
 */
package com.dorvezo.lib.common;

public class JniOutByteArray 
{
	private byte baValue[] = null;

	public void setValue(byte parVal[])
	{
		this.baValue = parVal;
	}

	public byte[] getValue()
	{
		return this.baValue;
	}
}
