/*
 * Small helpers. An instance writes UTF-8 text files under a root folder, while the static methods
 * check connectivity, telling the user when it is down, and read the installed app's version name.
 * The static dialog is only held here and is never created or shown by this class.
 */
package com.dormezo.reader.util;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

import com.dormezo.util.Helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File and app helpers: writing text files, the network state and the app version.
 */
public class YbFileUtils {

	/** A waiting dialog shown while a book or chapter is being prepared; dismissed once it opens. */
	public static Dialog dialog;

	/** Folder the files are written under ("" for absolute paths). */
	private String root;

	public YbFileUtils(String root) {
		// A null root becomes empty so that root + dir never begins with the text null.
		this.root = root == null ? "" : root;
	}

	/** Writes content (UTF-8) to dir/fileName, creating the folder; replaces an existing file. */
	public void writeTxtToFile(String content, String dir, String fileName) {
		// root and dir are joined by plain concatenation, so one of them must supply the
		// separator: root "/a" with dir "b" gives "/ab".
		File folder = new File(root + dir);
		// Its result is ignored; if the folder cannot be made, opening the stream throws
		// IOException, which is printed and swallowed.
		folder.mkdirs();
		FileOutputStream out = null;
		try {
			// false truncates an existing file instead of appending to it.
			out = new FileOutputStream(new File(folder, fileName), false);
			out.write(content.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** True when a network is up; tells the user when it is not. */
	public static boolean getNetWork(Context context) {
		boolean connected = Helper.isNetworkConnected(context);
		if (!connected)
			Helper.toast(context, "网络连接失败！");
		return connected;
	}

	/** The app's versionName, "" when unknown. */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
