package com.dorvezo.lib;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class EzIssuerJavaTest
{
	@Test
	void licenceIsRefused()
	{
		assertEquals(1004, EzIssuerJava.CQEJInit("licence.dat"));
		assertEquals(1004, EzIssuerJava.CQEJGetErrorNum());
		assertEquals("licence refused", EzIssuerJava.CQEJGetErrorMsg());
	}

	@Test
	void versionAndErrors()
	{
		assertTrue(EzIssuerJava.CQEJVersion().contains("OpenSSL"));
		assertEquals("3.0", EzIssuerJava.getEzIssuerJavaJarVersion());
		assertEquals(0, EzIssuerJava.CQEJGetErrorNum());
		assertEquals("", EzIssuerJava.CQEJGetErrorMsg());
		assertEquals("decryption failed", EzIssuerJava.CQEJGetErrorMsgFromNum(1009));
		assertEquals("unknown error", EzIssuerJava.CQEJGetErrorMsgFromNum(77));
	}
}
