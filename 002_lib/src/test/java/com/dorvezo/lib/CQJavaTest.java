package com.dorvezo.lib;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CQJavaTest
{
	@Test
	void errorsAndSystem()
	{
		assertTrue(CQJava.CQJGetSysInfo().contains("OpenSSL"));
		assertEquals(0, CQJava.CQJGetErrorNum());
		assertEquals("", CQJava.CQJGetErrorMsg());
		assertEquals("not logged in", CQJava.CQJGetErrorMsgFromNum(1013));
		assertEquals("unknown error", CQJava.CQJGetErrorMsgFromNum(0x7fff));
	}
}
