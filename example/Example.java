/*
 * Runs a series of calls against both library classes and prints each result: versions, licence
 * and init status, a barcode piece count, a hash, random bytes, and the round trips of signing and
 * enveloping.
 */
import com.dorvezo.lib.CQJava;
import com.dorvezo.lib.EzIssuerJava;
import com.dorvezo.lib.common.BarCodeData;

/** Calls a few jobs of both parts as a caller would and prints what comes back (see README). */
public class Example
{
	public static void main(String[] args)
	{
		System.out.println("version: " + EzIssuerJava.CQEJVersion() + ", jar " + EzIssuerJava.getEzIssuerJavaJarVersion());
		// Concatenation is evaluated left to right, so CQEJGetErrorMsg runs after CQEJInit and
		// describes that call.
		System.out.println("licence: " + EzIssuerJava.CQEJInit("licence.dat") + " " + EzIssuerJava.CQEJGetErrorMsg());
		System.out.println("barcodes: " + EzIssuerJava.CreateMatrix2Bin("<doc>hello</doc>", "XML", null, 0, new BarCodeData(), null, 0,
				"src/main/resources/EzIssuer.profile", null) + ", SHA-256 of abc: " + EzIssuerJava.CQEJHash(2, 1, "abc"));
		System.out.println("system: " + CQJava.CQJGetSysInfo());
		System.out.println("init: " + CQJava.CQJInit("stubs/sample.conf") + ", random: " + CQJava.CQJRandom(8, 1));
		String signed = CQJava.CQJSignData("hello", 0, "1234", null);
		// Mode 0 embeds the content in the signature, so verifying with null data returns it.
		System.out.println("signer: " + CQJava.CQJGetCertInfoFromSignedData(signed, "SUBJECT") + ", content: " + CQJava.CQJVerifyData(null, 0, signed, null));
		System.out.println("enveloped and opened: " + CQJava.CQJDevelopData(CQJava.CQJEnvelopData("hello", null), "1234", null));
	}
}
