package com.dorvezo.lib;

import static com.dorvezo.lib.EzIssuerJava.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dorvezo.lib.common.BarCodeData;
import com.dorvezo.lib.common.DataType;
import com.dorvezo.lib.common.utill;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Random;
import java.util.zip.InflaterInputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EzIssuerJavaTest
{
	/** IV (zeros) and "secret" under AES-256-CBC with a key of zeros: fixed, so a wrong key fails every run */
	static final String ZERO_KEY = "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=", OTHER_KEY = "ERERERERERERERERERERERERERERERERERERERERERE=";
	static final String SECRET = "AAAAAAAAAAAAAAAAAAAAAOICyK2a3klJfSwq2EjzCc8=";

	@TempDir
	static Path dir;

	static byte[] inflate(byte[] z) throws Exception
	{
		return new InflaterInputStream(new java.io.ByteArrayInputStream(z)).readAllBytes();
	}

	/** the records that a barcode set holds: its pieces joined and inflated */
	static byte[] records(byte[] set) throws Exception
	{
		BarCodeData bcd = new BarCodeData();
		bcd.setValue(set);
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		for (Object piece : bcd.getVector())
			z.write((byte[]) piece);
		return inflate(z.toByteArray());
	}

	static byte[] join(byte[] a, int type, int field, byte[] data)
	{
		byte[] r = java.util.Arrays.copyOf(a, a.length + 6 + data.length);
		r[a.length] = (byte) type;
		r[a.length + 1] = (byte) field;
		System.arraycopy(new utill().intToByteC(data.length), 0, r, a.length + 2, 4);
		System.arraycopy(data, 0, r, a.length + 6, data.length);
		return r;
	}

	@Test
	void licenceIsRefused()
	{
		assertEquals(1004, CQEJInit("licence.dat"));
		assertEquals(1004, CQEJGetErrorNum());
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
		assertEquals("unknown error", CQEJGetErrorMsgFromNum(77));
	}

	@Test
	void profile()
	{
		assertTrue(LoadProfile1("src/main/resources/EzIssuer.profile").contains("BarcodeSize=1024"));
	}

	@Test
	void barcodeData() throws Exception
	{
		byte[] rnd = new byte[3000];
		new Random(1).nextBytes(rnd);
		String text = Base64.getEncoder().encodeToString(rnd), prof = dir.resolve("small.profile").toString();
		Files.writeString(Path.of(prof), "BarcodeSize=64\n");
		Path src = Files.writeString(dir.resolve("src.xml"), text), org = Files.write(dir.resolve("org"), new byte[] {7, 8, 9});
		Path sign = Files.write(dir.resolve("sign"), new byte[] {5, 6});
		utill u = new utill();
		byte[] source = u.addFile(null, text.getBytes(), "XML"), both = u.addFile(source, new byte[] {7, 8}, "XML");

		BarCodeData bcd = new BarCodeData();
		String n = CreateMatrix2Bin(text, "XML", org.toString(), 2, bcd, sign.toString(), 0, prof, new byte[] {1});
		assertTrue(bcd.getVector().size() > 1);
		assertEquals(n, "" + bcd.getVector().size());
		assertArrayEquals(join(join(both, DataType.DT_SIGND, DataType.T_SIGNDOC, new byte[] {5, 6}),
				DataType.DT_byte, DataType.T_PARTIAL, new byte[] {1}), records(bcd.getValue()));

		byte[] m1 = Base64.getDecoder().decode(CreateMatrix1(src.toString(), "XML", org.toString(), null, prof));
		String m2 = CreateMatrixOrgDataByte(text, "XML", org.toString(), "", prof, "S1");
		assertArrayEquals(u.addFile(source, new byte[] {7, 8, 9}, "XML"), records(m1));
		assertArrayEquals(join(records(m1), DataType.DT_STRING, DataType.T_DOCSERIAL, "S1".getBytes()),
				records(Base64.getDecoder().decode(m2)));
		assertArrayEquals(source, inflate(getCompressed2BinData(src.toString(), "XML", null, prof)));
	}

	@Test
	void base64() throws Exception
	{
		Path f = Files.write(dir.resolve("b64"), new byte[] {0, 1, (byte) 255});
		assertEquals("aGVsbG8=", CQEJBase64Encode("hello"));
		assertEquals("hello", CQEJBase64Decode("aGVs\nbG8="));
		assertEquals("AAH/", File2B64Str1(f.toString()));
		assertEquals("AAH/", CQEJBase64EncodeFile(f.toString()));
	}

	@Test
	void hash()
	{
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", CQEJHash(2, 1, "abc"));
		assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=", CQEJHash(1, 0, "abc"));
	}

	@Test
	void symmetricData()
	{
		String key = CQEJGenSymKey(3);
		assertEquals(16, Base64.getDecoder().decode(key).length);
		assertEquals("secret", CQEJDecryptData(3, key, CQEJEncryptData(3, key, "secret")));
		assertEquals("secret", CQEJDecryptData(2, ZERO_KEY, SECRET));
		String session = CQEJGenSessionKey(SECRET);
		assertEquals(session, CQEJGenSessionKey(SECRET));
		assertEquals("x", CQEJDecryptData(2, session, CQEJEncryptData(2, session, "x")));
	}

	@Test
	void symmetricFiles() throws Exception
	{
		Path in = Files.write(dir.resolve("plain"), new byte[] {1, 2, 3}), enc = dir.resolve("enc"), dec = dir.resolve("dec");
		String key = CQEJGenSymKey(4);
		assertEquals(0, CQEJEncryptFile(4, key, in.toString(), enc.toString()));
		assertEquals(0, CQEJDecryptFile(4, key, enc.toString(), dec.toString()));
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(dec));
	}

	@Test
	void byteHelpers() throws Exception
	{
		utill u = new utill();
		byte[] b = u.intToByteC(0x01020384);
		assertArrayEquals(new byte[] {1, 2, 3, (byte) 0x84}, b);
		assertArrayEquals(b, u.intToByte(0x01020384, 2));
		assertArrayEquals(new byte[] {3, (byte) 0x84}, u.intToByte(0x01020384, 1));
		assertArrayEquals(new byte[] {(byte) 0x84, 3, 2, 1}, u.intToByte(0x01020384));
		assertEquals(0x01020384, u.Byte2int(b, 0));
		assertEquals(0x84030201, u.trans(0x01020384));
		assertEquals((char) 0x0201, u.trans((char) 0x0102));
		assertTrue(u.byteCompare(b, b.clone()));
		assertFalse(u.byteCompare(b, new byte[] {1, 2, 3}));
		assertEquals("0x1 0x2 0x3 0x84 ", utill.byteWrite(b));
		assertEquals("0x1 0x2 ", utill.byteWriteLen(b, 2));
		assertEquals("abc", utill.byte2String("abc".getBytes()));
		String f = dir.resolve("bin").toString();
		utill.saveBinaryData(f, b);
		assertArrayEquals(b, utill.readBinaryData(f));
		assertNull(utill.readBinaryData(dir.resolve("none").toString()));
	}

	@Test
	void errors() throws Exception
	{
		String prof = "src/main/resources/EzIssuer.profile";
		assertNull(CreateMatrixOrgDataByte("text", "DOC", null, null, prof, null));
		assertEquals(1010, CQEJGetErrorNum());
		assertNull(CreateMatrix1("missing", "XML", null, null, prof));
		assertEquals(1002, CQEJGetErrorNum());
		Files.writeString(dir.resolve("bad.profile"), "BarcodeSize=0\n");
		assertNull(LoadProfile1(dir.resolve("bad.profile").toString()));
		assertEquals(1010, CQEJGetErrorNum());
		assertNull(CQEJDecryptData(2, OTHER_KEY, SECRET));
		assertEquals(1009, CQEJGetErrorNum());
		Path enc = Files.write(dir.resolve("secret"), Base64.getDecoder().decode(SECRET));
		assertEquals(1009, CQEJDecryptFile(2, OTHER_KEY, enc.toString(), dir.resolve("out").toString()));
		assertNull(CQEJHash(9, 0, "abc"));
		assertEquals(1003, CQEJGetErrorNum());
		assertNull(CQEJGenSymKey(0));
		assertEquals(1003, CQEJGetErrorNum());
	}
}
