/*
 * Declares static native methods implemented in the EzIssuerJNI library, plus a jar version string
 * kept on the Java side. The library is loaded once, when the class is initialized, so it is bound
 * before any native method can run. Every native method is static synchronized, so all of them
 * share the lock of the EzIssuerJava class object: only one thread at a time can be inside any of
 * these native calls, and a slow call blocks the others.
 */
package com.dorvezo.lib;

import com.dorvezo.lib.common.BarCodeData;

public class EzIssuerJava 
{

	static
	{

		// System.loadLibrary maps the name to the platform's file name and searches
		// java.library.path. If the library is not found, UnsatisfiedLinkError propagates out of
		// class initialization, and later uses of the class fail with NoClassDefFoundError.
		System.loadLibrary("EzIssuerJNI");
	}

	public synchronized static native String LoadProfile1(String parProfilePath);

	public synchronized static native String CreateMatrix1(String parSrcFilePath, String parSrcType,
			String parOrgFilePath, String parSignFilePath, String parProfilePath);

	public synchronized static native String File2B64Str1(String parSrcFileName);

	public synchronized static native String CreateMatrixOrgDataByte(String parSrcData, String parSrcType,
			String parOrgFilePath, String parSignFilePath, String parProfilePath, String parDocSerial);

	public synchronized static native byte[] getCompressed2BinData(String parSrcFilePath, String parSrcType,
			String parSignedFilePath, String parProfilePath);

	/**
	 * This is the only method here that takes a BarCodeData, whose getVector splits a byte buffer
	 * into length-prefixed blocks.
	 */
	public synchronized static native String CreateMatrix2Bin(String parSrcData, String parSrcType,
			String parOrgFilePath, int nOrgBinLen, BarCodeData parBarCodeData, String parSignFilePath,
			int nSignBinLen, String parProfilePath, byte[] parTruncInfoBin);

	public synchronized static native String CQEJHash(int parAlgorithm, int parMode, String parData);

	public synchronized static native String CQEJEncryptData(int parAlgorithm, String parSessionKey, String parData);

	public synchronized static native String CQEJDecryptData(int parAlgorithm, String parSessionKey, String parData);

	public synchronized static native int CQEJEncryptFile(int parAlgorithm, String parSessionKey,
			String parSrcFilePath, String parTrgFilePath);

	public synchronized static native int CQEJDecryptFile(int parAlgorithm, String parSessionKey,
			String parSrcFilePath, String parTrgFilePath);

	public synchronized static native String CQEJGenSessionKey(String parCipheredSessionKey);

	public synchronized static native int CQEJInit(String parLicenseFilePath);

	public synchronized static native String CQEJGenSymKey(int nSymKeyType);

	public synchronized static native String CQEJBase64Encode(String parSrcStr);

	public synchronized static native String CQEJBase64Decode(String parSrcStr);

	public synchronized static native String CQEJBase64EncodeFile(String parSrcFilePath);

	public synchronized static native String CQEJVersion();

	public synchronized static native int CQEJGetErrorNum();

	public synchronized static native String CQEJGetErrorMsg();

	public synchronized static native String CQEJGetErrorMsgFromNum(long llMsgNum);

	/**
	 * The field is package-visible and not final, so code in com.dorvezo.lib can change what
	 * getEzIssuerJavaJarVersion returns.
	 */
	static String JARVERSION = "3.0";

	public static String getEzIssuerJavaJarVersion() {
		return JARVERSION;
	}
}
