/*
 * Mutable holder for a String reference, null until setValue stores one.
 */
package com.dorvezo.lib.common;

public class JniOutString 
{
	private String strValue = null;

	public void setValue(String parVal)
	{
		this.strValue = parVal;
	}

	public String getValue()
	{
		return this.strValue;
	}
}
