package com.bridarex.tool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the pay SDK's helper (com.bridarex.tool.Tool), which cannot be had here: order
 * ids and order dates for Bypay.
 */
public class Tool {
	private static int sequence;

	/** The user id, the current time to the second and a running number. */
	public static synchronized String getOrderId(String userId) {
		sequence = (sequence + 1) % 1000;
		return userId + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date())
				+ String.format(Locale.US, "%03d", sequence);
	}

	/** The current time as "yyyyMMddHHmmss". */
	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
	}
}
