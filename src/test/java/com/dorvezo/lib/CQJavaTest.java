/*
 * Tests the CQJava static functions through round trips. Each test produces data, a signature, an
 * envelope or a file, then feeds it back through the matching reverse call. It checks the returned
 * text or code, or, for a failure, a null result together with the code from CQJGetErrorNum. Every
 * test first reloads the configuration with its server section, which the shared-key calls need.
 * Files go into one temporary directory, and small helpers hand back their paths as strings.
 */
package com.dorvezo.lib;

import static com.dorvezo.lib.CQJava.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import java.util.Base64;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class CQJavaTest
{
	static final String CONF = "stubs/sample.conf", DN = "/C=KR/O=Dorvezo/CN=user", PIN = "1234";
	/** "secret" under SharedKey1 of [server] (zeros), with an IV of zeros */
	static final String SECRET = "AAAAAAAAAAAAAAAAAAAAAOICyK2a3klJfSwq2EjzCc8=";

	/**
	 * Static, so one directory serves the whole class, and tests that reuse names such as plain or
	 * content overwrite each other's files.
	 */
	@TempDir
	static Path dir;

	static String file(String name) { return dir.resolve(name).toString(); }

	/**
	 * Returns the path of the written file, so the call can sit in an argument list as an input
	 * file.
	 */
	static String write(String name, String text) throws Exception { return Files.writeString(dir.resolve(name), text).toString(); }

	static String read(String name) throws Exception { return Files.readString(dir.resolve(name)); }

	static String b64(byte[] b) { return Base64.getEncoder().encodeToString(b); }

	/**
	 * Failing calls return null and leave the reason in the error number, so the two are checked
	 * together.
	 */
	static void fails(int err, Object result)
	{
		assertNull(result);
		assertEquals(err, CQJGetErrorNum());
	}

	@BeforeEach
	void init()
	{
		// configuration() re-inits with other arguments; this reset puts every test back on the
		// server section.
		assertEquals(0, CQJInit(CONF, "server"));
	}

	@Test
	void configuration()
	{
		assertEquals("secret", CQJDecryptDataSharedKey(1, SECRET));
		// Without a section, init still returns 0, yet shared key 1 can no longer decrypt SECRET
		// and key 2 is refused; a missing section or file returns 1005, and later shared-key calls
		// report it.
		assertEquals(0, CQJInit(CONF));
		fails(1009, CQJDecryptDataSharedKey(1, SECRET));
		fails(1001, CQJEncryptDataSharedKey(2, "x"));
		assertEquals(1005, CQJInit(CONF, "none"));
		fails(1005, CQJEncryptDataSharedKey(1, "x"));
		assertEquals(1005, CQJInit("missing.conf"));
	}

	@Test
	void errorsAndSystem()
	{
		assertTrue(CQJGetSysInfo().contains("OpenSSL"));
		assertEquals(0, CQJGetErrorNum());
		assertEquals("", CQJGetErrorMsg());
		assertEquals("not logged in", CQJGetErrorMsgFromNum(1013));
	}

	@Test
	void base64() throws Exception
	{
		assertEquals("hello", CQJBase64Decode(CQJBase64Encode("hello")));
		assertEquals("aGk=", CQJBase64EncodeFile(write("b64", "hi")));
	}

	@Test
	void hash()
	{
		// Format 0 yields Base64, so decoding it must give the raw digest that CQJHashBin returns
		// for the same bytes.
		assertArrayEquals(Base64.getDecoder().decode(CQJHash(4, 0, "abc")), CQJHashBin(4, 0, "abc".getBytes()));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", CQJHash(1, 1, "abc"));
	}

	@Test
	void random()
	{
		// Format 1 gives two characters per random byte, so 10 bytes give 20.
		assertEquals(20, CQJRandom(10, 1).length());
		assertNotEquals(CQJRandom(16, 0), CQJRandom(16, 0));
	}

	@Test
	void symmetric() throws Exception
	{
		String key = CQJGenSymKey(1);
		assertEquals("text", CQJDecryptData(1, key, CQJEncryptData(1, key, "text")));
		assertEquals(0, CQJEncryptFile(1, key, write("plain", "file"), file("enc")));
		assertEquals(0, CQJDecryptFile(1, key, file("enc"), file("dec")));
		assertEquals("file", read("dec"));
	}

	@Test
	void sharedKey() throws Exception
	{
		assertEquals("text", CQJDecryptDataSharedKey(2, CQJEncryptDataSharedKey(2, "text")));
		assertEquals(0, CQJEncryptFileSharedKey(2, write("plain", "file"), file("senc")));
		assertEquals(0, CQJDecryptFileSharedKey(2, file("senc"), file("sdec")));
		assertEquals("file", read("sdec"));
	}

	@Test
	void signAndVerifyData()
	{
		// Mode 0 embeds the content, while mode 1 is detached and needs the original data at
		// verification.
		String attached = CQJSignData("data", 0, PIN, DN), detached = CQJSignData("data", 1, PIN, null);
		assertEquals("data", CQJVerifyData(null, 0, attached, null));
		assertEquals("data", CQJVerifyData("data", 1, detached, null));
		fails(1008, CQJVerifyData("dat4", 0, attached, null));
		// The length 4 limits signing to the first four bytes, data, which is why data verifies
		// and dat4 gives 1008.
		byte[] bin = CQJSignDataBin(PIN, 1, 4, DN, "data and more".getBytes());
		assertEquals(0, CQJVerifyDataBin("data", 4, 1, null, 0, bin, bin.length));
		// The Base64 form carries four extra characters, but the given length stops reading before
		// them, and the length 4 cuts data++ to data.
		assertEquals(0, CQJVerifyDataBin("data++", 4, 1, b64(bin) + "AAAA", b64(bin).length(), null, 0));
		assertEquals(1008, CQJVerifyDataBin("dat4", 4, 1, null, 0, bin, bin.length));
	}

	@Test
	void signAndVerifyFiles() throws Exception
	{
		String doc = write("doc", "<doc/>");
		assertEquals(0, CQJSignatureFile(doc, 1, PIN, DN, file("doc.sig")));
		// The signature file holds raw bytes, while CQJVerifyFile takes the signature as Base64
		// text.
		assertEquals(0, CQJVerifyFile(doc, b64(Files.readAllBytes(dir.resolve("doc.sig"))), null, file("content")));
		assertEquals(0, CQJSignFile(doc, PIN, DN, file("doc.p7m")));
		assertEquals(0, CQJVerifyFile(file("doc.p7m"), null, null, file("content")));
		assertEquals("<doc/>", read("content"));
	}

	@Test
	void ePaperlessFiles() throws Exception
	{
		String epf = file("epf.p7m"), types[] = new String[1];
		assertEquals(0, CQJSignFile(write("epf", "<doc/>"), PIN, null, epf));
		assertEquals(0, CQJVerifyEPaperlessFile(epf, null));
		// Signed with a null DN, the file still reports DN as its signer.
		assertEquals(DN, CQJGetDNFromEPaperlessFile(epf));
		assertEquals(0, CQJVerifyEPaperlessFileAndGetPlainFile(epf, null, file("plain")));
		assertEquals("<doc/>", read("plain"));
		assertEquals(0, CQJVerifyEPaperlessFileAndGetResult(epf, null, file("result")));
		assertEquals("result=0\nsigner=" + DN + "\n", read("result"));
		// types is an output array whose first slot receives the document type; the content comes
		// back in Base64.
		assertEquals(b64("<doc/>".getBytes()), CQJGetEpfFile(epf, types));
		assertEquals("XML", types[0]);
	}

	@Test
	void certificates()
	{
		String signed = CQJSignData("data", 0, PIN, DN), cert = CQJGetCertificateFromSignedData(signed);
		assertEquals(DN, CQJGetCertInfoFromCert(cert, "SUBJECT"));
		assertEquals("/CN=Stand-in-CA", CQJGetCertInfoFromSignedData(signed, "ISSUER"));
		fails(1001, CQJGetCertInfoFromSignedData(signed, "EMAIL"));
	}

	@Test
	void token()
	{
		assertTrue(CQJGetCertInfoFromCert(CQJLoginToToken(PIN, 0, 0, 1), "NOTAFTER").endsWith("GMT"));
		assertEquals(0, CQJLogoutFromToken());
		// With no session left, the second logout gives 1013, the not logged in code.
		assertEquals(1013, CQJLogoutFromToken());
		fails(1001, CQJLoginToToken(PIN, 1, 0, 0));
	}

	@Test
	void envelopes() throws Exception
	{
		assertEquals("data", CQJDevelopData(CQJEnvelopData("data", null), PIN, null));
		assertEquals("data", CQJDecryptDataSTI(CQJECSEnvelopData("data", null), null));
		assertEquals(0, CQJEnvelopFile(write("in", "file"), file("env"), null));
		// Envelopes the already enveloped file again, giving two layers; the next two develops
		// peel them in turn, the second writing to the path it reads.
		assertEquals(0, CQJECSEnvelopFile(file("env"), file("ecs"), null));
		assertEquals(0, CQJDevelopFile(file("ecs"), PIN, null, file("out")));
		assertEquals(0, CQJDevelopFile(file("out"), PIN, null, file("out")));
		assertEquals("file", read("out"));
	}

	@Test
	void developAndVerify() throws Exception
	{
		String signed = CQJSignData("data", 1, PIN, DN), env = CQJEnvelopData("data", null);
		assertEquals("data", CQJDevelopAndVerifyData(env, PIN, 0, signed));
		// Data calls return Base64 while file calls use raw bytes, so the envelope is decoded
		// first.
		Files.write(dir.resolve("dv.env"), Base64.getDecoder().decode(env));
		assertEquals(0, CQJDevelopAndVerifyFile(file("dv.env"), PIN, 0, signed, file("dv")));
		assertEquals("data", read("dv"));
		fails(1008, CQJDevelopAndVerifyData(CQJEnvelopData("dat4", null), PIN, 0, signed));
	}

	@Test
	void sessionKeys()
	{
		String key = CQJGenSessionKey(DN), env = CQJEnvelopDataSessionKey("message", key);
		assertEquals("message", CQJDevelopDataSessionKey(env, PIN, null));
		assertEquals("message", CQJDevelopDataSessionKey1(env, key, PIN, null));
		// A second generated key does not open the envelope made with the first, giving 1009.
		fails(1009, CQJDevelopDataSessionKey1(env, CQJGenSessionKey(DN), PIN, null));
		assertEquals("e2e", CQJDecryptE2EChar(3, "session-7", CQJEncryptDataSessionID(3, "session-7", "e2e")));
	}

	@Test
	void session() throws Exception
	{
		String key = CQJGenSymKey(2), env = CQJEnvelopData(key, null);
		assertEquals(key, CQJSessionResponse(env, PIN, null, null));
		assertEquals(key, CQJSessionResponseWithID(env, PIN, null, null));
		assertEquals(key, CQJSessionResponseWithUserInfo(env, PIN, null, null, null));
		assertEquals(key, CQJSessionResponseWithSignature(env, PIN, null, "origin", CQJSignData("origin", 1, PIN, DN)));
		// The signature covers other rather than origin, so the response is refused with 1008.
		fails(1008, CQJSessionResponseWithSignature(env, PIN, null, "origin", CQJSignData("other", 1, PIN, DN)));
		assertEquals(key, CQJSessionResponseWithCheckID(env, null, null, null, "id", CQJSignData("id", 0, PIN, DN), null));
		assertEquals("hi", CQJSessionDecrypt(CQJSessionEncrypt("hi", key, null), key, null));
		assertEquals(0, CQJSessionFileEncrypt(key, write("s.in", "file"), file("s.enc"), null));
		assertEquals(0, CQJSessionFileDecrypt(key, file("s.enc"), file("s.out")));
		assertEquals("file", read("s.out"));
	}

	@Test
	void certificateAuthority() throws Exception
	{
		// Strips the PEM BEGIN and END lines, leaving only the Base64 body.
		String csr = Files.readString(Path.of("stubs/keys/user.csr")).replaceAll("-----[^-]+-----", "");
		fails(1011, CQJIssueSmimeCert(csr));
		String n = CQJRegisterUser(DN), cert = CQJIssueSmimeCert(csr);
		// SERIAL is the number from registration with a leading 0; after revocation the same
		// certificate verifies as 1012.
		assertEquals("0" + n, CQJGetCertInfoFromCert(cert, "SERIAL"));
		assertEquals(0, CQJVerifyCert(1, cert, 0, 0, 1));
		assertEquals(n, CQJRevokeCert(DN));
		assertEquals(1012, CQJVerifyCert(1, cert, 0, 0, 1));
	}

	@Test
	void pinAndDN()
	{
		// A wrong PIN gives 1006 for both signing and developing, and a DN other than DN gives
		// 1007.
		fails(1006, CQJSignData("data", 0, "4321", DN));
		fails(1006, CQJDevelopData(CQJEnvelopData("data", null), "4321", null));
		fails(1007, CQJSignData("data", 0, PIN, "/CN=other"));
	}
}
