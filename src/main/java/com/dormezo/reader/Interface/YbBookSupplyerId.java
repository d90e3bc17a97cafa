package com.dormezo.reader.Interface;

/**
 * Integer supplier ids from 1 to 4; values must stay distinct because they are compared as plain
 * ints.
 */
public class YbBookSupplyerId {
	public final static int YUESHUTXT = 1;
	public final static int YUESHUMAGZINE = 2;
	public final static int YUESHUMEDIA = 3;
	public final static int WOREAD = 4;
}
