/*
 * Defines byte codes in two groups: DT_ constants name the kind of content, and T_ constants tag
 * the field a record holds. utill.addFile maps a type name to a DT_ code for the first byte of a
 * record and writes T_ORGDOC as the second byte. Codes repeat across the groups (DT_STRING and
 * T_ORGDOC are both 0x01, and DT_M2F and T_CMMT are both 0x91), so a byte's meaning depends on its
 * position in a record, not on its value alone.
 */
package com.dorvezo.lib.common;

public class DataType
{
	public static final byte DT_byte  = 0x00;
	public static final byte DT_STRING = 0x01;
	public static final byte DT_TIME   = 0x02;
	public static final byte DT_HTML  = 0x10;
	public static final byte DT_XML   = 0x11;
	public static final byte DT_XSL  =  0x12;
	public static final byte DT_WMF  =  0x13;
	/**
	 * Values above 0x7F need a cast to byte and are negative in Java. Compare them as bytes, or
	 * mask both sides with 0xFF when widening to int.
	 */
	public static final byte DT_HIDOC  = (byte)0x90;
	public static final byte DT_DVC  = (byte)0xA0;
	public static final byte DT_SHTM  = (byte)0xA1;

	public static final byte DT_M2F  = (byte)0x91;
	public static final byte DT_M2D  = (byte)0x92;
	public static final byte DT_M2U  = (byte)0x93;
	public static final byte DT_MRO  = (byte)0x94;	
	public static final byte DT_OZD  = (byte)0x95;
	public static final byte DT_SBOZD = (byte)0x96;	
	public static final byte DT_M2S1 = (byte)0x97;	
	public static final byte DT_M2S2 = (byte)0x98;	
	public static final byte DT_MRF  = (byte)0x99;	
	public static final byte DT_URF  = (byte)0x9B;
	public static final byte DT_ISD  = (byte)0x9C;
	public static final byte DT_CAEDCERT = (byte)0x9D;
	public static final byte DT_CAEDPDF = (byte)0x9F;

	public static final byte DT_LDCC  = (byte)0xA2;


	public static final byte DT_CMPRSS         =    0x20; 
	public static final byte DT_SIGND         =    0x21;	
	public static final byte DT_B64SIGNED     =    0x22;
	/**
	 * utill.addFile maps the name OFFICEIMG to this code, not a name matching the constant.
	 */
	public static final byte DT_IMGGEN         =  0x30;  
	public static final byte DT_IMGJPG         =  0x31;  
	public static final byte DT_IMGBMP         =  0x32;  
	public static final byte DT_REXP         =    0x40;		

	public static final byte DT_SPDF          = (byte)0xA3;
	public static final byte DT_GSXML         = (byte)0xA4;    
	public static final byte DT_SIMG          = (byte)0xA5;    
	public static final byte DT_STXT          = (byte)0xA6;

	// Data Structure Type
	public static final byte T_ORGDOC = 0x01;
	/**
	 * T_ codes from here down tag the field a record carries. In utill.addFile, T_ORGDOC fills the
	 * byte right after the DT_ type byte.
	 */
	public static final byte T_TRANS  = (byte)0x81;
	public static final byte T_OFIMG  = (byte)0x82;
	public static final byte T_ISSORG = (byte)0x83;

	public static final byte T_TIME = 0x02;

	public static final byte T_SIGNDOC = 0x11;
	public static final byte T_CMMT    = (byte)0x91;

	public static final byte T_DOCSERIAL = 0x21;
	public static final byte T_SITECODE  = 0x41;
	public static final byte T_CRYPTCODE = 0x42;
	public static final byte T_VERSION   = 0x43;

	public static final byte T_DOCNAME  = 0x51;
	public static final byte T_PAGENAME = 0x52;
	public static final byte T_TOTALPAGE   = 0x61;
	public static final byte T_CURPAGE     = 0x62;
	public static final byte T_PAGEDRCT    = (byte)0xE1;
	public static final byte T_PAGETOP     = (byte)0xE2;
	public static final byte T_PAGELEFT    = (byte)0xE3;
	public static final byte T_PAGEWIDTH   = 0x63;
	public static final byte T_PAGEHEIGHT  = 0x64;

	public static final byte T_PARTIAL = 0x32;

}
