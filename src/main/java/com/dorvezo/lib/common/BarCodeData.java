/*
 * Holds a byte buffer and splits it into blocks, each stored as a 4-byte big-endian length, read
 * by utill.Byte2int, followed by that many bytes.
 */
package com.dorvezo.lib.common;

import java.util.Vector;

public class BarCodeData 
{
	private byte value[] = null;

	public void setValue(byte[] parValue)
	{
		this.value = parValue;
	}

	public byte[] getValue()
	{
		return this.value;
	}

	/**
	 * Throws NullPointerException when no value has been set.
	 */
	public int getBinLen()
	{
		return this.value.length;
	}

	public Vector getVector()
	{
		Vector vRetVal = null;
		byte bLen[] = null;
		byte bBarBuf[] = null;
		int nTempBLen = 0;

		if(this.value == null)
		{
			return null;
		}

		int nStep = 0;
		utill bu  = new utill();
		vRetVal = new Vector();

		// Example: the value 00 00 00 02 AA BB 00 00 00 01 CC yields two blocks, {AA BB} and {CC}.
		// A negative length stops the loop, and a header or length running past the end makes
		// System.arraycopy throw IndexOutOfBoundsException.
		while(this.value.length > nStep)
		{  
			bLen = new byte[4];
			System.arraycopy(this.value, nStep, bLen, 0,  4);
			nStep += 4;

			nTempBLen = bu.Byte2int(bLen, 0);
			if(nTempBLen < 0)
			{
				break;
			}

			bBarBuf   = new byte[nTempBLen];
			System.arraycopy(this.value, nStep, bBarBuf, 0, nTempBLen);
			nStep += nTempBLen;

			vRetVal.add(bBarBuf);

			if(this.value.length <= nStep)
			{
				break;
			}
		}

		return vRetVal;
	}
}
