/*
 * Static helpers that share no state: toasts, a connectivity check, MD5 hex digests, input pattern
 * checks, conversions between server times, Dates and display strings, and deleting a file by
 * path. Every date method builds a new SimpleDateFormat with the China locale, so no formatter is
 * shared between calls or threads.
 */
package com.dormezo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 工具类: toasts, network state, MD5, input checks, date conversion and file removal.
 */
public class Helper {

	public static void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** True when a network is up. */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and having no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** MD5 of the UTF-8 bytes, as 32 lower-case hex digits. */
	public static String Md5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff makes the byte unsigned, so -1 prints as ff and not as a
				// negative number; %02x pads a value of 10 to 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean validMobile(String mobile) {
		// The second digit must be 3 to 9, and matches needs the whole string to fit the pattern.
		return mobile != null && Pattern.matches("^1[3-9]\\d{9}$", mobile);
	}

	/**
	 * type 1: letters, digits and underscore only; type 2: underscore, digits, letters and
	 * Chinese characters. An empty string passes neither.
	 */
	public static boolean StringFilter(String str, int type) {
		if (str == null)
			return false;
		if (type == 1)
			return Pattern.matches("^[A-Za-z0-9_]+$", str);
		return Pattern.matches("^[A-Za-z0-9_\\u4e00-\\u9fa5]+$", str);
	}

	/** True when more than the given seconds have passed since lastTime (ms). */
	public static boolean Time_interval(long lastTime, int seconds) {
		// 1000L makes the product a long, so a large seconds count cannot overflow int.
		return System.currentTimeMillis() - lastTime > seconds * 1000L;
	}

	public static boolean emailFiter(String email) {
		return email != null
				&& Pattern.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$", email);
	}

	/**
	 * A server time for display: digits are taken as seconds since 1970 (milliseconds when longer
	 * than 10 digits) and shown as "yyyy-MM-dd HH:mm"; any other text is shown as it is.
	 */
	public static String changeDateToStr(Context context, String time) {
		if (time == null || !time.matches("\\d+"))
			return time;
		// Only digit strings get here; up to 10 digits count as seconds, so "12345" becomes
		// 12345000 ms, and longer strings are already milliseconds.
		long t = Long.parseLong(time);
		if (time.length() <= 10)
			t = t * 1000;
		return changeTime(new Date(t));
	}

	/** A server time "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd") as a Date; null when it is neither. */
	public static Date strToDate(String time) {
		String[] formats = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" };
		for (String format : formats) {
			try {
				// A string with no time part fails the first format and is then tried as a date
				// only.
				return new SimpleDateFormat(format, Locale.CHINA).parse(time);
			} catch (ParseException e) {
				// try the next form
			}
		}
		return null;
	}

	/** A date for display, "yyyy-MM-dd HH:mm". */
	public static String changeTime(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
	}

	public static String longToString(long time, String format) throws ParseException {
		return new SimpleDateFormat(format, Locale.CHINA).format(new Date(time));
	}

	public static long stringToLong(String time, String format) throws ParseException {
		// Throws ParseException when the text does not fit the format.
		return new SimpleDateFormat(format, Locale.CHINA).parse(time).getTime();
	}

	/** Deletes the file if there is one at the path. */
	public static void deleteFile(String path) {
		if (path == null)
			return;
		File file = new File(path);
		if (file.exists())
			file.delete();
	}
}
