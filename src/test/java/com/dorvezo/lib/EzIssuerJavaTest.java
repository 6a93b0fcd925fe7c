/*
 * Checks the EzIssuerJava static API along with the BarCodeData and utill helpers. The barcode
 * test rebuilds the expected payload byte for byte from utill.addFile and the local record helper.
 * It compares that against the library output once a set's pieces are joined and inflated. Other
 * tests cover licence refusal, version and error texts, profiles, Base64, hashing and symmetric
 * round trips. A failing call is checked for a null result and its error code.
 */
package com.dorvezo.lib;

import static com.dorvezo.lib.EzIssuerJava.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dorvezo.lib.common.*;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.InflaterInputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EzIssuerJavaTest
{
	/** zero IV and "secret" under AES-256-CBC, zero key: fixed, so a wrong key fails every run */
	static final String SECRET = "AAAAAAAAAAAAAAAAAAAAAOICyK2a3klJfSwq2EjzCc8=", OTHER_KEY = "ERERERERERERERERERERERERERERERERERERERERERE=";
	static final String PROFILE = "src/main/resources/EzIssuer.profile";

	@TempDir
	static Path dir;

	/**
	 * With null data, only the path is returned and nothing is written, which suits output files.
	 */
	static String file(String name, byte[] data) throws IOException { return (data == null ? dir.resolve(name) : Files.write(dir.resolve(name), data)).toString(); }

	static void fails(int err, Object result)
	{
		assertNull(result);
		assertEquals(err, CQEJGetErrorNum());
	}

	static byte[] inflate(byte[] z) throws IOException { return new InflaterInputStream(new ByteArrayInputStream(z)).readAllBytes(); }

	/** the records that a barcode set holds: its pieces joined and inflated */
	static byte[] records(byte[] set) throws IOException
	{
		BarCodeData bcd = new BarCodeData();
		bcd.setValue(set);
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		// The compressed stream is split across the pieces, so they are joined in vector order
		// before inflating.
		for (Object piece : bcd.getVector())
			z.write((byte[]) piece);
		return inflate(z.toByteArray());
	}

	/**
	 * Appends to a: a type byte, a field byte, the data length as four big-endian bytes, then the
	 * data; for data {5} the bytes added are type, field, 0, 0, 0, 1, 5.
	 */
	static byte[] record(byte[] a, int type, int field, byte[] data) throws IOException
	{
		ByteArrayOutputStream r = new ByteArrayOutputStream();
		r.write(a);
		r.write(new byte[] {(byte) type, (byte) field});
		r.write(new utill().intToByteC(data.length));
		r.write(data);
		return r.toByteArray();
	}

	@Test
	void licenceIsRefused()
	{
		assertEquals(1004, CQEJInit("licence.dat"));
		assertEquals("licence refused", CQEJGetErrorMsg());
	}

	@Test
	void versionAndErrors()
	{
		assertTrue(CQEJVersion().contains("OpenSSL"));
		assertEquals("3.0", getEzIssuerJavaJarVersion());
		assertEquals(0, CQEJGetErrorNum());
		assertEquals("", CQEJGetErrorMsg());
		assertEquals("decryption failed", CQEJGetErrorMsgFromNum(1009));
		// A code without a text maps to unknown error.
		assertEquals("unknown error", CQEJGetErrorMsgFromNum(77));
	}

	@Test
	void profile()
	{
		assertTrue(LoadProfile1(PROFILE).contains("BarcodeSize=1024"));
	}

	@Test
	void barcodeData() throws Exception
	{
		byte[] rnd = new byte[3000];
		new Random(1).nextBytes(rnd);
		// 3000 random bytes become 4000 Base64 characters, far more than a BarcodeSize of 64
		// holds, so the set must split into several pieces.
		String text = Base64.getEncoder().encodeToString(rnd), prof = file("small.profile", "BarcodeSize=64".getBytes());
		String src = file("src.xml", text.getBytes()), org = file("org", new byte[] {7, 8, 9}), sign = file("sign", new byte[] {5});
		utill u = new utill();
		byte[] source = u.addFile(null, text.getBytes(), "XML");

		BarCodeData bcd = new BarCodeData();
		// Org length 2 keeps only the first two org bytes, the sign and partial bytes add two more
		// records, and the returned string is the piece count.
		String n = CreateMatrix2Bin(text, "XML", org, 2, bcd, sign, 0, prof, new byte[] {1});
		assertTrue(bcd.getVector().size() > 1 && n.equals("" + bcd.getVector().size()));
		byte[] expected = record(u.addFile(source, new byte[] {7, 8}, "XML"), DataType.DT_SIGND, DataType.T_SIGNDOC, new byte[] {5});
		assertArrayEquals(record(expected, DataType.DT_byte, DataType.T_PARTIAL, new byte[] {1}), records(bcd.getValue()));

		// With no length, all of {7, 8, 9} goes in, and with null sign no signature record
		// follows.
		byte[] m1 = records(Base64.getDecoder().decode(CreateMatrix1(src, "XML", org, null, prof)));
		assertArrayEquals(u.addFile(source, new byte[] {7, 8, 9}, "XML"), m1);
		// An empty sign adds nothing, while serial S1 appends a DT_STRING record after the same
		// records.
		assertArrayEquals(record(m1, DataType.DT_STRING, DataType.T_DOCSERIAL, "S1".getBytes()),
				records(Base64.getDecoder().decode(CreateMatrixOrgDataByte(text, "XML", org, "", prof, "S1"))));
		// With null org, only the source record is compressed, and it is returned raw rather than
		// as Base64.
		assertArrayEquals(source, inflate(getCompressed2BinData(src, "XML", null, prof)));
	}

	@Test
	void base64() throws Exception
	{
		String f = file("b64", new byte[] {0, 1, (byte) 255});
		// The decoder has to skip the newline between the two chunks for hello to come out.
		assertEquals("hello", CQEJBase64Decode(CQEJBase64Encode("hel") + "\nbG8="));
		assertEquals("AAH/", File2B64Str1(f));
		assertEquals("AAH/", CQEJBase64EncodeFile(f));
	}

	@Test
	void hash()
	{
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", CQEJHash(2, 1, "abc"));
		// Format 0 gives the SHA-1 digest in Base64, while format 1 gives hex.
		assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=", CQEJHash(1, 0, "abc"));
	}

	@Test
	void symmetricData()
	{
		String key = CQEJGenSymKey(3), session = CQEJGenSessionKey(SECRET);
		assertEquals("secret", CQEJDecryptData(3, key, CQEJEncryptData(3, key, "secret")));
		// The same input yields the same session key each time.
		assertEquals(session, CQEJGenSessionKey(SECRET));
		assertEquals("x", CQEJDecryptData(2, session, CQEJEncryptData(2, session, "x")));
	}

	@Test
	void symmetricFiles() throws Exception
	{
		String key = CQEJGenSymKey(4), enc = file("enc", null), dec = file("dec", null);
		assertEquals(0, CQEJEncryptFile(4, key, file("plain", new byte[] {1, 2}), enc));
		assertEquals(0, CQEJDecryptFile(4, key, enc, dec));
		assertArrayEquals(new byte[] {1, 2}, Files.readAllBytes(Path.of(dec)));
	}

	@Test
	void byteHelpers() throws Exception
	{
		utill u = new utill();
		byte[] b = u.intToByteC(0x01020384);
		assertArrayEquals(new byte[] {1, 2, 3, (byte) 0x84}, b);
		assertArrayEquals(new byte[] {(byte) 0x84, 3, 2, 1}, u.intToByte(0x01020384));
		// Byte2int followed by trans turns bytes 01 02 03 84 into 0x84030201, reversing their
		// order.
		assertEquals(0x84030201, u.trans(u.Byte2int(b, 0)));
		assertFalse(u.byteCompare(b, new byte[] {1, 2, 3}));
		// Writes only the first two bytes, each as unpadded hex followed by a space.
		assertEquals("0x1 0x2 ", utill.byteWriteLen(b, 2));
		utill.saveBinaryData(file("bin", null), b);
		assertArrayEquals(b, utill.readBinaryData(file("bin", null)));
	}

	@Test
	void errors() throws Exception
	{
		// DOC is refused as a type with 1010, the same code a zero BarcodeSize gives.
		fails(1010, CreateMatrixOrgDataByte("text", "DOC", null, null, PROFILE, null));
		fails(1002, CreateMatrix1("missing", "XML", null, null, PROFILE));
		fails(1010, LoadProfile1(file("bad.profile", "BarcodeSize=0".getBytes())));
		fails(1009, CQEJDecryptData(2, OTHER_KEY, SECRET));
		// The file variant signals the same 1009 through its return value instead of null.
		assertEquals(1009, CQEJDecryptFile(2, OTHER_KEY, file("secret", Base64.getDecoder().decode(SECRET)), file("out", null)));
		fails(1003, CQEJHash(9, 0, "abc"));
	}
}
