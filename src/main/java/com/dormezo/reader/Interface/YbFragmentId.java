/*
 * Integer constants that identify fragments or screens. Every value is distinct, so a switch on
 * one of these ids always picks a single screen.
 */
package com.dormezo.reader.Interface;

public class YbFragmentId {
	public final static int  LOGIN=1;
	public final static int  RESTPWD=2;
	public final static int  CHECKINFO=3;
	public final static int  FEEDBACK=4;
	public final static int  REGSTER=5;
	public final static int  REGSTERBTMOBILE=6;
	public final static int  FINDPWD=7;
	public final static int  RESETINFO=8;
	public final static int  SEARCH=9;
	public final static int  SEARCHDETAIL=10;
	public final static int  MEDIA=11;
	public final static int  PROPERTY=12;
	public final static int  COMMENT=13;
	public final static int  REWARDS=14;
	public final static int  PAYDETAIL=15;
	public final static int  CONSUME=16;
	public final static int  ORDER=17;
	public final static int  ORDERDETAIL=18;
	public final static int  ABOUTUS=19;
	public final static int  SERIAL=20;
	public final static int  CHAPTER=21;
	public final static int  AUTHOR=22;
	/**
	 * Numbering jumps from 22 to 25 here, so 23 and 24 belong to no constant in this class. A new
	 * id must avoid every value already in use, 1 to 22 and 25 to 29.
	 */
	public final static int READING=25;
	public final static int TYKJPAY=26;
	public final static int MYLOVE=27;
	public final static int SINGIN=28;
	public final static int HELPCENTER=29;
	

}
