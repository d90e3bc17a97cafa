/*
 * Prepares avatar pictures. getPath turns a picked image's uri into a file path, scaleBitmapTo
 * shrinks a bitmap to a size limit and saveBitmapToJpeg writes JPEG files under DataPath. save
 * combines writing the avatar file with updating the main screen's avatar view. The class has no
 * instance fields, so every instance behaves the same.
 */
package com.dormezo.reader.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.dormezo.reader.data.YbReaderData;
import com.dormezo.reader.main.YbMainFgActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture work for the user's avatar before YbMessageHandler.sendUseImgMsg posts the file named by
 * user.lifePhoto: finding the file behind a picked picture, scaling, and writing JPEG copies under
 * YbReaderData.DataPath.
 */
public class YbUploadingImg {

	/** The local copy of the avatar, under DataPath. */
	public static final String LIFE_PHOTO_NAME = "photo_life.jpeg";

	private static YbUploadingImg instance;

	public static YbUploadingImg getinstance() {
		// Created on the first call and reused afterwards.
		if (instance == null) {
			instance = new YbUploadingImg();
		}
		return instance;
	}

	/**
	 * The file path behind uri: the path itself for a file: uri, the media store's DATA column
	 * for a content: uri; null when there is none.
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// The scheme comparison ignores case, so FILE and file are both accepted.
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String[] projection = { MediaStore.Images.Media.DATA };
			// query may return null when the provider cannot serve the uri, and that case falls
			// through to null.
			Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						// getColumnIndexOrThrow throws IllegalArgumentException when the provider
						// has no DATA column; the finally still closes the cursor.
						return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					}
				} finally {
					cursor.close();
				}
			}
		}
		return null;
	}

	/**
	 * The bitmap scaled down, keeping its proportions, so that its longer side is at most maxSize;
	 * a bitmap that fits already is returned as it is.
	 */
	public Bitmap scaleBitmapTo(Bitmap bitmap, int maxSize) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int longer = Math.max(width, height);
		if (longer <= maxSize) {
			return bitmap;
		}
		// For 3000x2000 with maxSize 600, the scale is 0.2 and the result is 600x400; Math.max
		// keeps a very thin side at least 1 pixel.
		float scale = (float) maxSize / longer;
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
				Math.max(1, Math.round(height * scale)), true);
	}

	/** Writes the bitmap as JPEG to DataPath + fileName; returns whether it was written. */
	public boolean saveBitmapToJpeg(Bitmap bitmap, String fileName) {
		if (bitmap == null) {
			return false;
		}
		// DataPath and fileName are concatenated, so DataPath must end with a separator.
		File file = new File(YbReaderData.getInstance().DataPath + fileName);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality 90 of 100. The result is compress's own success flag, and the finally closes
			// the stream before the caller sees it.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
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

	/**
	 * Keeps the new avatar: writes it to DataPath as photo_life.jpeg and shows it at once in the
	 * main screen's side menu, when that screen is there.
	 */
	public void save(Bitmap photo, Context context, YbMainFgActivity mainActivity) {
		// The write result is ignored, so the avatar view is updated even when the file could not
		// be written.
		saveBitmapToJpeg(photo, LIFE_PHOTO_NAME);
		if (photo != null && mainActivity != null && mainActivity.cover_user_photo != null) {
			mainActivity.cover_user_photo.setImageBitmap(photo);
		}
	}
}
