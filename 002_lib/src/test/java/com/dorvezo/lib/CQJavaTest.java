package com.dorvezo.lib;

import static com.dorvezo.lib.CQJava.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CQJavaTest
{
	static final String CONF = "../stubs/sample.conf";
	/** IV (zeros) and "secret" under AES-256-CBC with a key of zeros, SharedKey1 of [server] */
	static final String SECRET = "AAAAAAAAAAAAAAAAAAAAAOICyK2a3klJfSwq2EjzCc8=";

	@TempDir
	static Path dir;

	static String file(String name) { return dir.resolve(name).toString(); }

	@BeforeEach
	void init()
	{
		assertEquals(0, CQJInit(CONF, "server"));
	}

	@Test
	void configuration()
	{
		assertEquals("secret", CQJDecryptDataSharedKey(1, SECRET));
		assertEquals(0, CQJInit(CONF));
		assertNull(CQJDecryptDataSharedKey(1, SECRET));
		assertEquals(1009, CQJGetErrorNum());
		assertNull(CQJEncryptDataSharedKey(2, "x"));
		assertEquals(1001, CQJGetErrorNum());
		assertEquals(1005, CQJInit(CONF, "none"));
		assertNull(CQJEncryptDataSharedKey(1, "x"));
		assertEquals(1005, CQJGetErrorNum());
		assertEquals(1005, CQJInit("missing.conf"));
	}

	@Test
	void errorsAndSystem()
	{
		assertTrue(CQJGetSysInfo().contains("OpenSSL"));
		assertEquals(0, CQJGetErrorNum());
		assertEquals("", CQJGetErrorMsg());
		assertEquals("not logged in", CQJGetErrorMsgFromNum(1013));
		assertEquals("unknown error", CQJGetErrorMsgFromNum(0x7fff));
	}

	@Test
	void base64() throws Exception
	{
		Files.write(dir.resolve("b64"), new byte[] {0, 1, (byte) 255});
		assertEquals("aGVsbG8=", CQJBase64Encode("hello"));
		assertEquals("hello", CQJBase64Decode("aGVs\r\nbG8="));
		assertEquals("AAH/", CQJBase64EncodeFile(file("b64")));
	}

	@Test
	void hash()
	{
		byte[] bin = CQJHashBin(4, 0, "abc".getBytes());
		assertArrayEquals(Base64.getDecoder().decode(CQJHash(4, 0, "abc")), bin);
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", CQJHash(1, 1, "abc"));
	}

	@Test
	void random()
	{
		assertEquals(20, CQJRandom(10, 1).length());
		assertNotEquals(CQJRandom(16, 0), CQJRandom(16, 0));
		assertNull(CQJRandom(0, 0));
		assertEquals(1001, CQJGetErrorNum());
	}

	@Test
	void symmetric() throws Exception
	{
		String key = CQJGenSymKey(1);
		assertEquals("text", CQJDecryptData(1, key, CQJEncryptData(1, key, "text")));
		Files.write(dir.resolve("plain"), new byte[] {4, 5});
		assertEquals(0, CQJEncryptFile(1, key, file("plain"), file("enc")));
		assertEquals(0, CQJDecryptFile(1, key, file("enc"), file("dec")));
		assertArrayEquals(new byte[] {4, 5}, Files.readAllBytes(dir.resolve("dec")));
		assertNull(CQJEncryptData(1, CQJGenSymKey(2), "text"));
		assertEquals(1001, CQJGetErrorNum());
	}

	@Test
	void sharedKey() throws Exception
	{
		assertEquals("text", CQJDecryptDataSharedKey(2, CQJEncryptDataSharedKey(2, "text")));
		Files.write(dir.resolve("plain"), new byte[] {4, 5});
		assertEquals(0, CQJEncryptFileSharedKey(2, file("plain"), file("senc")));
		assertEquals(0, CQJDecryptFileSharedKey(2, file("senc"), file("sdec")));
		assertArrayEquals(new byte[] {4, 5}, Files.readAllBytes(dir.resolve("sdec")));
	}
}
