/*
 * Runs the app update flow. checkUpdate compares the static version codes, and the notice dialog's
 * confirm button calls downloadApk. That registers a one-shot completion receiver, starts
 * DownloadFileService with the url and target path, and shows a progress dialog. When a broadcast
 * names this apk path, the receiver unregisters, closes the dialog and opens the package installer
 * on the file.
 */
package com.dormezo.reader.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import com.dormezo.reader.data.YbReaderData;
import com.dormezo.reader.view.YbCustomDialog;

import java.io.File;

/**
 * 软件升级：服务器版本比本地新时询问是否更新，确认后由 DownloadFileService 下载
 * YbReaderApplication.url，下载完成后打开安装界面。
 */
public class YbUpdateManager {

	/** DownloadFileService 下载完成时发出的广播 */
	private static final String ACTION_DOWNLOAD_COMPLETE = "com.yuebook.downloadComplete";

	private Context mContext;
	private YbCustomDialog mDownloadDialog;
	private File apkFile;

	public YbUpdateManager(Context context) {
		this.mContext = context;
	}

	/** 检查软件是否有更新版本，有就提示更新 */
	public void checkUpdate() {
		// Both values start at 0, so no dialog appears until serverVersion is set above the
		// installed versionCode.
		if (YbReaderApplication.serverVersion > YbReaderApplication.localVersion) {
			showNoticeDialog();
		}
	}

	private void showNoticeDialog() {
		YbCustomDialog.Builder builder = new YbCustomDialog.Builder(mContext);
		builder.setTitle("软件更新")
				.setMessage("检测到新版本，立即更新吗？")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						downloadApk();
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/** 交给 DownloadFileService 下载安装包，存到 DataPath 下，文件名取 url 的最后一段 */
	private void downloadApk() {
		String url = YbReaderApplication.url;
		// split drops trailing empty strings, so "x/y/app.apk" gives app.apk and "x/y/" gives y.
		String[] arr = url.split("/");
		apkFile = new File(YbReaderData.getInstance().DataPath, arr[arr.length - 1]);

		// The application context lets the receiver outlive an activity passed in as mContext, and
		// it must be unregistered on that same context.
		final Context appContext = mContext.getApplicationContext();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// 章节下载也发同一个广播，只处理安装包的
				if (!apkFile.getPath().equals(intent.getStringExtra("downloadFile")))
					return;
				// The receiver is removed only after a matching broadcast, so while the download
				// has not completed it stays registered.
				appContext.unregisterReceiver(this);
				// The checks cover the dialog being null or already dismissed, for example through
				// its background-download button.
				if (mDownloadDialog != null && mDownloadDialog.isShowing())
					mDownloadDialog.dismiss();
				installApk();
			}
		};
		IntentFilter filter = new IntentFilter(ACTION_DOWNLOAD_COMPLETE);
		appContext.registerReceiver(receiver, filter);

		Intent intent = new Intent(mContext, DownloadFileService.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("localFile", apkFile.getPath());
		bundle.putBoolean("flag", true); // 显示下载进度通知
		intent.putExtras(bundle);
		mContext.startService(intent);

		YbCustomDialog.Builder builder = new YbCustomDialog.Builder(mContext);
		builder.setTitle("正在更新")
				.setMessage("正在下载新版本，下载完成后将打开安装界面")
				.setNegativeButton("后台下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
	}

	/** 打开安装界面 */
	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		// NEW_TASK lets startActivity work even when mContext is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
