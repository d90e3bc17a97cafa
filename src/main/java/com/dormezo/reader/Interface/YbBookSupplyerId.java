/*
 * Four integer constants, numbered 1 to 4, that serve as book supplier ids.
 */
package com.dormezo.reader.Interface;

public class YbBookSupplyerId {
	public final static int YUESHUTXT = 1;
	public final static int YUESHUMAGZINE = 2;
	public final static int YUESHUMEDIA = 3;
	public final static int WOREAD = 4;
}
