/*
 * Declares the Java side of the native library EPSJava as a set of static native methods with no
 * Java bodies, plus a few private static fields. A static initializer loads the library when the
 * class is first initialized, so the library is in memory before any native method is called.
 * Every method is both static and synchronized, so all of them lock the one CQJava.class monitor
 * and only one of these native calls runs at a time across all threads. The class keeps no
 * per-instance state.
 */
package com.dorvezo.lib;

/**
* BCQE JNI WRAPPING CLASS
*/
public class CQJava
{
	/**
	 * Runs once, during class initialization, which the JVM completes before any static method of
	 * this class executes; this is what makes the library available before the first native call.
	 */
	static 
	{
		// Maps the name EPSJava to the platform's library file name and searches java.library.path
		// for it; if the file is not found, UnsatisfiedLinkError is thrown out of class
		// initialization, and later attempts to use the class fail with NoClassDefFoundError.
		System.loadLibrary("EPSJava");
    }
	
	/**
	 * Each call holds the class-wide lock for its whole native run, so a long call such as a file
	 * operation makes every other method of this class wait, whichever thread calls it.
	 */
	public synchronized native static int 		CQJInit(String strConfPath);
	public synchronized native static int 		CQJInit(String strConfPath, String strServiceType);
	public synchronized native static String 	CQJSignData(String pData, int lPattern, String strPin, String signCertDN);
	public synchronized native static int 		CQJSignFile(String fileIn, String strPin, String strSignCertDN, String fileOut);
	public synchronized native static int 		CQJSignatureFile(String fileIn, int lPattern, String strPin, String strSignCertDN, String fileSignature);
	public synchronized native static String 	CQJVerifyData(String pData, int lVerifyPattern, String strSignedData, String strVidPolicy); 
	public synchronized native static int 		CQJVerifyFile(String strFileName, String strSignedData, String strVidPolicy, String strContentFile);

	//VerifyData를 Bin데이터로 처리
	public synchronized native static int 		CQJVerifyDataBin(String pData, int lDataLength, int lVerifyPattern, String strSignedData, int lSignedLength, byte[] SignedBinData, int lSignedBinLength); 

	public synchronized native static String 	CQJEnvelopData(String pData, String strVidPolicy);
	public synchronized native static int 		CQJEnvelopFile(String strPlainFile, String strEnvelopedFile, String strVidPolicy);
	public synchronized native static String 	CQJDevelopData(String pData, String strPin, String strEncCert);
	public synchronized native static int 		CQJDevelopFile(String strEnvelopedFile, String strPin, String strEncCert, String strPlainFile);
	public synchronized native static String 	CQJEncryptDataSharedKey(int lSymKeyLoadIndex, String strPlainData);
	public synchronized native static int 		CQJEncryptFileSharedKey(int lSymKeyLoadIndex, String strPlainFile, String strOutputFile);
	public synchronized native static String 	CQJDecryptDataSharedKey(int lSymKeyLoadIndex, String strEncryptedData);
	public synchronized native static int 		CQJDecryptFileSharedKey(int lSymKeyLoadIndex, String strEncryptedFile, String strOutputFile);
	public synchronized native static String 	CQJSessionResponse(String pData, String pin, String ca, String vidpoly);
	public synchronized native static String 	CQJSessionResponseWithID(String pData, String pin, String vidpoly, String field);
	public synchronized native static String 	CQJSessionResponseWithSignature(String pData, String pin, String vidpoly, String origin, String sign);
	public synchronized native static String 	CQJSessionEncrypt(String pData, String symmData, String framework);
	public synchronized native static String 	CQJSessionDecrypt(String pData, String symmData, String framework);
	public synchronized native static String 	CQJGetCertInfoFromCert(String pData, String fieldname);

	public synchronized native static String 	CQJGetCertInfoFromSignedData(String pData, String fieldname);
	public synchronized native static String 	CQJHash(int lHashAlg, int lEncoding, String strData);
	
	/**
	 * The lock is taken and released separately for this call and for the call it reports on. A
	 * caller that needs no other thread's call in between must hold the CQJava.class monitor
	 * around both calls itself, for example with synchronized (CQJava.class).
	 */
	public synchronized native static int   	CQJGetErrorNum();
	public synchronized native static String   	CQJGetErrorMsg();
		
	public synchronized native static String   	CQJGenSymKey(int l_alg);
	public synchronized native static String   	CQJEncryptData(int l_alg, String strKey, String strData);
    public synchronized native static String   	CQJDecryptData(int l_alg, String strKey, String strData);
    public synchronized native static String    CQJRegisterUser(String strResource);
    public synchronized native static String    CQJDecryptDataSTI(String strEncryptedData, String strVidPolicy);
    public synchronized native static String    CQJSessionResponseWithUserInfo(String pData, String pin, String ca, String vidpoly, String strRAMInfo);
    public synchronized native static int 		CQJVerifyEPaperlessFile(String wepfile, String vidpolicy);
    public synchronized native static String 	CQJGetDNFromEPaperlessFile(String wepfile);
    public synchronized native static int 		CQJVerifyEPaperlessFileAndGetPlainFile(String wepfile, String vidpolicy, String strOutputFile);
    
    public synchronized native static String    CQJIssueSmimeCert(String strResource);
   
    public synchronized native static String	CQJBase64Encode(String strValue);
    public synchronized native static String	CQJBase64Decode(String strEncodedValue);
	public synchronized native static int 		CQJSessionFileEncrypt(String pData, String inFileName, String outFileName, String vidpolicy);
	public synchronized native static int 		CQJSessionFileDecrypt(String pData, String inFileName, String outFileName);
	public synchronized native static int 		CQJEncryptFile(int l_alg, String strKey, String inFileName, String outFileName);
	public synchronized native static int 		CQJDecryptFile(int l_alg, String strKey, String inFileName, String outFileName);
	public synchronized native static String 	CQJGetErrorMsgFromNum(int errNum);
	public synchronized native static String 	CQJRevokeCert(String strDN);

	public synchronized native static String 	CQJBase64EncodeFile(String filePath);

	public synchronized native static String    CQJEncryptDataSessionID(int l_alg, String strSessionID, String strData);
    public synchronized native static String    CQJGenSessionKey(String strSignCertDN);
    public synchronized native static String    CQJEnvelopDataSessionKey(String pData, String pSessionKey);
    public synchronized native static String    CQJDevelopDataSessionKey(String pData, String strPin, String strEncCert);
    public synchronized native static String    CQJDevelopDataSessionKey1(String pData, String pSessionKey, String strPin, String strEncCert);
    public synchronized native static String 	CQJDevelopAndVerifyData(String pData, String strPin, int piMode, String signedData);
   	public synchronized native static int 		CQJDevelopAndVerifyFile(String fileIn, String strPin, int lMode, String signedData, String fileOut);
   	public synchronized native static int 		CQJVerifyEPaperlessFileAndGetResult(String wepfile, String vidpolicy, String strOutputFile);
    
    /**
     * Java arrays are passed by reference, so native code can write into elements of Out_fileTypes
     * and the caller sees those writes after the call. The caller fixes the array's length
     * beforehand, since a Java array cannot be resized.
     */
    public synchronized native static String    CQJGetEpfFile(String epfFile, String[] Out_fileTypes);
    public synchronized native static String    CQJRandom(int numbers, int encType);

	public synchronized native static String    CQJECSEnvelopData(String pData, String vidPolicy);
	public synchronized native static String 	CQJLoginToToken(String strSignPrivatePIN, int lSlot, int nMode, int nFormat);
	public synchronized native static int 	    CQJLogoutFromToken();
	public synchronized native static int       CQJVerifyCert(int nType, String strCert, int nValidationType, int nValidationRule, int nCheckRevoke);
	public synchronized native static int 		CQJECSEnvelopFile(String strPlainFile, String strEnvelopedFile, String strVidPolicy);
	public synchronized native static String 	CQJGetCertificateFromSignedData(String pSigned);
	/**
	 * Input and result are byte arrays rather than Strings, so binary data crosses the boundary
	 * without any character conversion; the data length is passed as its own argument next to
	 * DataBin.
	 */
	public synchronized native static byte[] 	CQJSignDataBin(String strPin, int lSignPattern, int lDataLength, String strSignCertDN, byte[] DataBin);
	public synchronized native static String 	CQJGetSysInfo();
	public synchronized native static byte[] 	CQJHashBin(int hashAlg, int nLangType, byte[] pData);
	public synchronized native static String 	CQJSessionResponseWithCheckID(String pData, String strCert, String strBankCerts, String strIsueNum, String strIDData, String strSignData, String strResultData);

	public synchronized native static String    CQJDecryptE2EChar(int l_alg, String strSessionID, String strData);

	/**
	 * These three static int fields start at 0, the Java default for an uninitialized static
	 * field.
	 */
	private static int		m_lErrMethod;
	private static int		m_lErrInner;
	private static int		m_lErrLibrary;

	/**
	 * Starts at -1 instead of the default 0, so its initial value is different from any value a
	 * plain int field would get by default.
	 */
	private static int 		m_lCheckModule = -1;
	private static String		m_strServiceIniName;
	/**
	 * EUC-KR is a Korean character encoding that java.nio.charset recognizes by this name.
	 */
	private static String		m_strCharSet = "EUC-KR";	
  
	/**
	 * Public no-argument constructor. Because every member is static, an instance holds no state,
	 * and calls can go through the class name directly.
	 */
	public CQJava()
	{
	}
}
