/*
 * Fetches cover images by url through two caches: a process-wide LruCache in memory and files in
 * dir named by the MD5 of the url. showCacheBitmap returns a cached image at once, or starts one
 * download on a shared pool and tells the handler when it is done. loadBitmapByAsynckTast
 * downloads on an AsyncTask and sets the image itself. Both end in downloadBitmap, which writes to
 * a .tmp file and renames it only after it decodes.
 */
package com.dormezo.reader.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.LruCache;
import android.widget.ImageView;

import com.dormezo.util.Helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 封面图片下载与缓存：图片先放内存缓存，同时存成 dir 目录下的文件（文件名为 url 的 MD5）。
 * 每张图片下载完成后向 handler 发 msgWhat 消息，obj 为图片的 url，收到后可用
 * showCacheBitmap(url) 取出图片。
 */
public class YbImageDownLoader {

	/** 所有实例共用的内存缓存，占可用内存的 1/8 */
	private static final LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Sizes entries in bytes to match the byte-based limit; a 100x150 ARGB_8888 bitmap has
			// 400 row bytes and so counts 60000.
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};
	/** 正在下载的 url，避免同一张图重复下载 */
	private static final Set<String> mDownloading = Collections
			.synchronizedSet(new HashSet<String>());
	/**
	 * Static, so at most three pool downloads run at once across all instances.
	 */
	private static final ExecutorService mExecutor = Executors.newFixedThreadPool(3);

	private String dir;
	private Handler handler;
	private int msgWhat;

	public YbImageDownLoader(String dir, Handler handler, int msgWhat) {
		this.dir = dir;
		this.handler = handler;
		this.msgWhat = msgWhat;
	}

	/**
	 * 取缓存中的图片（内存或文件）。没有缓存时在后台下载并返回 null，
	 * 下载完成后发 msgWhat 消息。
	 */
	public Bitmap showCacheBitmap(final String url) {
		Bitmap bitmap = getCacheBitmap(url);
		// Set.add returns false while the url is already in flight, so a second call during the
		// download returns null without queueing another task.
		if (bitmap == null && mDownloading.add(url)) {
			mExecutor.execute(new Runnable() {
				public void run() {
					try {
						if (downloadBitmap(url) != null) {
							// Sent from the pool thread and delivered on the handler's looper.
							// Only the url is carried, so the receiver calls showCacheBitmap again
							// to get the now cached image.
							handler.obtainMessage(msgWhat, url).sendToTarget();
						}
					} finally {
						// Removed in finally, so that a failed download can be tried again by a
						// later call.
						mDownloading.remove(url);
					}
				}
			});
		}
		return bitmap;
	}

	/** 在后台加载图片（有缓存用缓存，否则下载），显示到 imageView 上，并发 msgWhat 消息 */
	public void loadBitmapByAsynckTast(ImageView imageView, String url) {
		Bitmap bitmap = getCacheBitmap(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// This path does not use mDownloading, so it can fetch a url that showCacheBitmap is
		// already downloading.
		new BitmapTask(imageView, url).execute();
	}

	private class BitmapTask extends AsyncTask<Void, Void, Bitmap> {
		private ImageView imageView;
		private String url;

		BitmapTask(ImageView imageView, String url) {
			this.imageView = imageView;
			this.url = url;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			return downloadBitmap(url);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Runs on the main thread; a null result leaves the view unchanged and sends no
			// message.
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				handler.obtainMessage(msgWhat, url).sendToTarget();
			}
		}
	}

	/** 内存缓存里没有就读 dir 里的文件 */
	private Bitmap getCacheBitmap(String url) {
		if (url == null)
			return null;
		Bitmap bitmap = mMemoryCache.get(url);
		if (bitmap == null) {
			File file = getCacheFile(url);
			if (file.exists()) {
				// The file is decoded on the calling thread, so a call from showCacheBitmap on the
				// UI thread reads it synchronously.
				bitmap = BitmapFactory.decodeFile(file.getPath());
				if (bitmap != null)
					mMemoryCache.put(url, bitmap);
			}
		}
		return bitmap;
	}

	private File getCacheFile(String url) {
		return new File(dir, Helper.Md5(url));
	}

	/** 下载图片存入 dir，返回解码后的图片；失败返回 null */
	private Bitmap downloadBitmap(String url) {
		File file = getCacheFile(url);
		// Writing to a .tmp sibling keeps a half-written download from being read by
		// getCacheBitmap as a cache file.
		File tmp = new File(dir, file.getName() + ".tmp");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
				}
			} finally {
				os.close();
				is.close();
			}
			// Decoding the temp file makes sure the bytes form an image before they are kept.
			Bitmap bitmap = BitmapFactory.decodeFile(tmp.getPath());
			if (bitmap == null) {
				tmp.delete();
				return null;
			}
			// renameTo's result is not checked; if it fails, the bitmap is still cached in memory
			// but not on disk.
			tmp.renameTo(file);
			mMemoryCache.put(url, bitmap);
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			tmp.delete();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
