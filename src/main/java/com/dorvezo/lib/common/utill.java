/*
 * Provides byte-level helpers: converting ints to and from big- and little-endian byte arrays,
 * swapping byte order, comparing arrays, formatting bytes as hex text, decoding EUC-KR text,
 * reading and writing whole files, and appending a typed record to a buffer. The big-endian pair
 * intToByteC and Byte2int define the 4-byte length fields that addFile writes and
 * BarCodeData.getVector reads back. Instance methods keep no state, so a fresh instance works as
 * well as a shared one. The two file methods are static synchronized and share the lock of the
 * utill class object.
 */
package com.dorvezo.lib.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Properties;

public class utill {
    
    /**
     * Writes big-endian, most significant byte first: 0x01020304 becomes {01,02,03,04}. The
     * arithmetic shift copies the sign bit for negative inputs, but the cast to byte keeps only
     * the low 8 bits, so each slot is still correct.
     */
    public byte[] intToByteC(int intCvt) {
        byte byteTemp[] = new byte[4];
        byteTemp[0] = (byte)((intCvt & 0xFF000000) >> 24);
        byteTemp[1] = (byte)((intCvt & 0x00FF0000) >> 16);
        byteTemp[2] = (byte)((intCvt & 0x0000FF00) >>  8);
        byteTemp[3] = (byte)(intCvt & 0x000000FF);

        return byteTemp;
    }

    /**
     * Type 1 gives the low 16 bits as 2 big-endian bytes (0x12345 gives {23,45}; higher bits are
     * dropped). Type 2 gives 4 big-endian bytes, like intToByteC. Any other type returns null.
     */
    public byte[] intToByte(int intCvt, int intCvtType) {
        byte byteTemp[] = null;

        if(intCvtType == 1) {
            byteTemp = new byte[2];
            byteTemp[0] = (byte)((intCvt & 0x0000FF00) >>  8);
            byteTemp[1] = (byte)(intCvt & 0x000000FF);
        } else if(intCvtType == 2) {
            byteTemp = new byte[4];
            byteTemp[0] = (byte)((intCvt & 0xFF000000) >> 24);
            byteTemp[1] = (byte)((intCvt & 0x00FF0000) >> 16);
            byteTemp[2] = (byte)((intCvt & 0x0000FF00) >>  8);
            byteTemp[3] = (byte)(intCvt & 0x000000FF);
        }

        return byteTemp;
    }

    /**
     * Writes little-endian, least significant byte first: 0x01020304 becomes {04,03,02,01}, the
     * reverse of intToByteC.
     */
    public byte[] intToByte(int intVar) {
        byte littleInt[] = new byte[4];

        littleInt[0] = (byte) (intVar >> 0 & 0xFF);
        littleInt[1] = (byte) (intVar >> 8 & 0xFF);
        littleInt[2] = (byte) (intVar >> 16 & 0xFF);
        littleInt[3] = (byte) (intVar >> 24 & 0xFF);
        return littleInt;
    }

    /**
     * Reads 4 big-endian bytes starting at nMem, the inverse of intToByteC. Masking each byte with
     * 0xff stops sign extension, so {00,00,01,80} gives 384 rather than a negative value. nMem + 3
     * must lie within the array, or ArrayIndexOutOfBoundsException is thrown.
     */
    public int Byte2int(byte b[], int nMem) {
        return (b[nMem + 3] & 0xff) | (b[nMem + 2] & 0xff) << 8 | (b[nMem + 1] & 0xff) << 16 | (b[nMem] & 0xff) << 24;
    }

    /**
     * Returns false when either array is null, so two null arrays do not compare equal. Otherwise
     * it returns true only for equal lengths and equal bytes at every index.
     */
    public boolean byteCompare(byte []ba1,  byte []ba2)
    {
        if(ba1 == null || ba2 == null)
        {
            return false;
        }
        if(ba1.length != ba2.length)
        {
            return false;
        }
        for(int i = 0; i < ba1.length; i++)
        {
            if(ba1[i] != ba2[i])
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Reverses the byte order, e.g. 0x11223344 becomes 0x44332211. Java's shift binds tighter than
     * &, so each byte is shifted first and then masked. The masks discard the sign extension that
     * a negative byte such as 0x80 brings when promoted to int.
     */
    public int trans(int endian){
        int returnData = 0;

        byte intBytes[] = new byte[4];
        intBytes[0] = (byte)((endian & 0xFF000000) >> 24);
        intBytes[1] = (byte)((endian & 0x00FF0000) >> 16);
        intBytes[2] = (byte)((endian & 0x0000FF00) >>  8);
        intBytes[3] = (byte)(endian & 0x000000FF);

        returnData |= intBytes[3] <<  24 & 0xFF000000;
        returnData |= intBytes[2] <<  16 & 0x00FF0000;
        returnData |= intBytes[1] <<   8 & 0x0000FF00;
        returnData |= intBytes[0] & 0x000000FF;

        return returnData;
    }

    /**
     * Swaps the two bytes of a char, e.g. 0x1234 becomes 0x3412, with the same masking against
     * sign extension as the int version.
     */
    public char trans(char endian){
        char returnData = 0;

        byte charBytes[] = new byte[2];
        charBytes[0] = (byte)((endian & 0xFF00) >> 8);
        charBytes[1] = (byte)(endian & 0x00FF);

        returnData |= charBytes[1] << 8  & 0xFF00;
        returnData |= charBytes[0] & 0x00FF;

        return returnData;
    }

    /**
     * Prints every system property to standard output as name, tab, value, one per line, in the
     * order the Properties enumeration gives.
     */
    public void showVMProperties(){
        Properties p = System.getProperties();
        Enumeration e = p.propertyNames();

        while(e.hasMoreElements() == true){
            String s = e.nextElement().toString();
            System.out.println(s + "\t" + p.getProperty(s));
        }
    }

    /**
     * Formats each byte as 0x plus lowercase hex without zero padding (5 gives 0x5), each followed
     * by a space. A newline follows indices 20, 40 and so on, so the first line holds 21 bytes and
     * later lines hold 20. Null or empty input yields an empty string.
     */
    public static String byteWrite(byte pbTemp[])
    {

        String strRetVal = "";
        if(pbTemp == null)
        {
            return strRetVal;
        }
        int bLen = pbTemp.length;
        if(bLen > 0)
        {       
            for (int i = 0; i < bLen; i++) 
            {
                int iHex = pbTemp[i] & 0xFF;
                strRetVal += "0x" + Integer.toHexString(iHex) + " ";
                if(i != 0)
                {
                    if( i % 20 == 0)
                    {
                        strRetVal += "\n";
                    }
                }
            }
            return strRetVal;
        }
        else
        {
            return strRetVal;
        }
    }

    /**
     * Uses the same format as byteWrite, limited to the first len bytes when len is at most the
     * array length, and covering the whole array when len exceeds it. A len of zero or less gives
     * an empty string.
     */
    public static String byteWriteLen(byte pbTemp[], int len)
    {

        String strRetVal = "";
        if(pbTemp == null)
        {
            return strRetVal;
        }
        int bLen = pbTemp.length;
        if(bLen > 0 && len > bLen)
        {       
            for (int i = 0; i < bLen; i++) 
            {
                int iHex = pbTemp[i] & 0xFF;
                strRetVal += "0x" + Integer.toHexString(iHex) + " ";
                if(i != 0)
                {
                    if( i % 20 == 0)
                    {
                        strRetVal += "\n";
                    }
                }
            }
            return strRetVal;
        }
        else if(bLen > 0 && len <= bLen)
        {       
            for (int i = 0; i < len; i++) 
            {
                int iHex = pbTemp[i] & 0xFF;
                strRetVal += "0x" + Integer.toHexString(iHex) + " ";
                if(i != 0)
                {
                    if( i % 20 == 0)
                    {
                        strRetVal += "\n";
                    }
                }
            }
            return strRetVal;
        }
        else
        {
            return strRetVal;
        }
    }

    /**
     * Produces the same output as byteWrite(byte[]).
     */
    public static String byteWriteLen(byte pbTemp[])
    {

        String strRetVal = "";
        if(pbTemp == null)
        {
            return strRetVal;
        }
        int bLen = pbTemp.length;
        if(bLen > 0 )
        {       
            for (int i = 0; i < bLen; i++) 
            {
                int iHex = pbTemp[i] & 0xFF;
                strRetVal += "0x" + Integer.toHexString(iHex) + " ";
                if(i != 0)
                {
                    if( i % 20 == 0)
                    {
                        strRetVal += "\n";
                    }
                }
            }
            return strRetVal;
        }
        else
        {
            return strRetVal;
        }
    }

    /**
     * Decodes with the EUC-KR charset, and null yields an empty string. The throws clause covers
     * the UnsupportedEncodingException that String raises for a charset name it does not
     * recognise.
     */
    public static String byte2String(byte pb[]) throws Exception
    {
        if(pb == null)
        {
            return "";
        }
        return new String(pb, "euc-kr");
    }

    /**
     * Returns null when the path does not exist. Otherwise it returns an array sized from
     * File.length cast to int and filled by one read call. Being static synchronized, it cannot
     * run at the same time as saveBinaryData.
     */
    public static synchronized byte [] readBinaryData(String filePath) throws Exception
    {
        byte[] lbRetVal = null;
        int    bLen     = 0;

        File oFile = new File(filePath);

        if(oFile.exists())
        {
            bLen = (int)oFile.length();
            lbRetVal = new byte[bLen];
            FileInputStream fin = new FileInputStream(filePath);
            fin.read(lbRetVal, 0, bLen);
            fin.close();
        }
        else
        {
            return null;
        }
        return lbRetVal;
    } 

    /**
     * Creates or truncates the file at filePath and writes all of bpData. A null bpData throws
     * NullPointerException before the file is opened, because its length is read first.
     */
    public static synchronized void saveBinaryData(String filePath, byte[] bpData) throws Exception
    {
        ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
        byteArrayOut.write(bpData, 0, bpData.length);
        FileOutputStream fout = new FileOutputStream(filePath);
        byteArrayOut.writeTo(fout);
        fout.close();
    }                
	
	/**
	 * Returns a new buffer holding bData followed by one record: a DT_ type byte chosen from
	 * dataType, the field byte T_ORGDOC, bFile's length as 4 big-endian bytes, then bFile itself.
	 * A null bData counts as empty. A null bFile or an unrecognised type name returns null, and
	 * names must match exactly, including case.
	 */
	public byte[] addFile(byte bData[], byte bFile[], String dataType)
    {
        if(bFile == null)
        {
            return null;
        }
        int nbDataLen = 0;
        if(bData == null)
        {
            nbDataLen = 0;
        }
        else
        {
            nbDataLen = bData.length;
        }
        int nLen = bFile.length;

        byte type[]  = new byte[1];
        byte bField[]  = new byte[1];
 
        // A null dataType throws NullPointerException here, since equals is called on it.
        if(dataType.equals("XML"))
        {
            type[0] = DataType.DT_XML;
        }
        else if(dataType.equals("XSL"))
        {
            type[0] = DataType.DT_XSL; 
        }
        else if(dataType.equals("WMF"))
        {
            type[0] = DataType.DT_WMF; 
        }
        else if(dataType.equals("HTML"))
        {
            type[0] = DataType.DT_HTML; 
        }
        else if(dataType.equals("HIDOC"))
        {
            type[0] = DataType.DT_HIDOC; 
        }
        else if(dataType.equals("OFFICEIMG"))
        {
            type[0] = DataType.DT_IMGGEN; 
        }
        else if(dataType.equals("DVC"))
        {
            type[0] = DataType.DT_DVC; 
        }
        else if(dataType.equals("M2F"))
        {
            type[0] = DataType.DT_M2F; 
        }
        else if(dataType.equals("M2D"))
        {
            type[0] = DataType.DT_M2D; 
        }
        else if(dataType.equals("M2U"))
        {
            type[0] = DataType.DT_M2U; 
        }
        else if(dataType.equals("SHTM"))
        {
            type[0] = DataType.DT_SHTM; 
        }
        else if(dataType.equals("MRO"))
        {
            type[0] = DataType.DT_MRO; 
        }
        else if(dataType.equals("OZD"))
        {
            type[0] = DataType.DT_OZD; 
        }
        else if(dataType.equals("SBOZD"))
        {
            type[0] = DataType.DT_SBOZD; 
        }
        else if(dataType.equals("M2S1"))
        {
            type[0] = DataType.DT_M2S1; 
        }
        else if(dataType.equals("M2S2"))
        {
            type[0] = DataType.DT_M2S2; 
        }
        else if(dataType.equals("MRF"))
        {
            type[0] = DataType.DT_MRF; 
        }
        else if(dataType.equals("URF"))
        {
            type[0] = DataType.DT_URF; 
        }
        else if(dataType.equals("ISD"))
        {
            type[0] = DataType.DT_ISD; 
        }
        else if(dataType.equals("CAEDCERT"))
        {
            type[0] = DataType.DT_CAEDCERT; 
        }
        else if(dataType.equals("CAEDPDF"))
        {
            type[0] = DataType.DT_CAEDPDF; 
        }
        else if(dataType.equals("LDCC"))
        {
            type[0] = DataType.DT_LDCC; 
        }
        else if(dataType.equals("REXP"))
        {
            type[0] = DataType.DT_REXP; 
        }
        else if(dataType.equals("SPDF"))
        {
            type[0] = DataType.DT_SPDF; 
        }
        else if(dataType.equals("GSXML"))
        {
            type[0] = DataType.DT_GSXML; 
        }
        else if(dataType.equals("SIMG"))
        {
            type[0] = DataType.DT_SIMG; 
        }
        else if(dataType.equals("STXT"))
        {
            type[0] = DataType.DT_STXT; 
        }
        else
        {
            return null;
        }
        bField[0] = DataType.T_ORGDOC;

        byte bLen[] = intToByteC(nLen);

        // The size is the prior data plus 6 header bytes plus the file. Example: with bData null,
        // a 3-byte bFile and "XML", buf is {0x11, 0x01, 00, 00, 00, 03, f0, f1, f2}, 9 bytes in
        // all.
        byte buf[] = new byte[nbDataLen + 4 + 2 + nLen];
        if(nbDataLen > 0)
        {
            System.arraycopy(bData, 0, buf, 0, nbDataLen);
        }
        System.arraycopy(type,  0, buf, 0 + nbDataLen, 1);
        System.arraycopy(bField, 0, buf, 1 + nbDataLen, 1);
        System.arraycopy(bLen, 0, buf, 2 + nbDataLen, 4);
        System.arraycopy(bFile, 0, buf, 6 + nbDataLen, nLen);

        return buf;
    }

}
