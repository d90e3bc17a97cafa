/*
 * Integer constants naming payment types; both currently hold 1.
 */
package com.bridarex.pay.activity;

public class PayType {

	public static int HFB = 1;
	public static int TYKJ = 1;
}
