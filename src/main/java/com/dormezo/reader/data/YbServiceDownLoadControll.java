/*
 * Downloads one chapter file through DownloadFileService and reports back when the service
 * broadcasts completion. startDownload builds the local path from the last segment of the chapter
 * URL, saves that path through the chapter DAO and refreshes the shelf cache, then calls
 * startService. startService puts the url and localFile in the intent extras, starts the service
 * and registers a receiver for the completion broadcast. The listener and callback fields must be
 * set before startService runs, because it captures them at that moment.
 */
package com.dormezo.reader.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.renrevel.lereader.NewChapterListener;
import com.dormezo.reader.bean.YbBook;
import com.dormezo.reader.bean.YbBookChapter;
import com.dormezo.reader.util.DownloadFileService;

import java.util.List;

/*
 * 书籍下载控制器
 */
public class YbServiceDownLoadControll {

	BroadcastReceiver receiver;
	IntentFilter intentFilter;
	Context context;
	Intent downloadIntent;
	public List<YbBookChapter> lstchapter;
	public YbBook lebook;
	public DownLoadCallBack callback;
	/**
	 * Static, so it is shared by every controller and holds the chapter of the latest
	 * startDownload call, which is what the DAO update below receives.
	 */
	private static YbBookChapter bookChapter;
	NewChapterListener listener;

	public YbServiceDownLoadControll(Context context, List<YbBookChapter> lstchapter, YbBook lebook) {
		this.context = context;
		this.lstchapter = lstchapter;
		this.lebook = lebook;
	}

	/*
	 * 开始下载
	 */
	public void startDownload(YbBookChapter chapter, NewChapterListener listener, DownLoadCallBack callback) {
		this.listener = listener;
		bookChapter = chapter;
		this.callback = callback;
		// Example: chapterUrl "x/y/c1.txt" splits into three parts, so the local path becomes
		// DataPath + "c1.txt"; with a null URL arr stays null and the stored path is left as it
		// was.
		String[] arr = null;
		if (chapter.chapterUrl != null)
			arr = chapter.chapterUrl.split("/");
		if (arr != null && arr.length > 0) {
			chapter.localChapterfilePath = YbReaderData.getInstance().DataPath + arr[arr.length - 1];
			// 保存下载后文件路径
			YbReaderData.getInstance().shelfData.chapterDao.upDateChapterLocalPath(bookChapter);
			YbReaderData.getInstance().shelfData.refreshBooListCache();
		}
		startService(chapter.getChapterUrl(), chapter.localChapterfilePath);
	}

	public void startService(String url, final String loaclFile) {
		// Each receiver reports to the callback and listener of its own call.
		final DownLoadCallBack callback = this.callback;
		final NewChapterListener listener = this.listener;
		downloadIntent = new Intent(context, DownloadFileService.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("localFile", loaclFile);
		downloadIntent.putExtras(bundle);
		context.startService(downloadIntent);
		// The receiver handles only the "com.yuebook.downloadComplete" broadcast of its own file.
		// It stops the service, unregisters itself and always reports result 1.
		intentFilter = new IntentFilter("com.yuebook.downloadComplete");
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (!intent.getStringExtra("downloadFile").equals(loaclFile))
					return;
				// downloadIntent is read when the broadcast arrives, so it holds the intent of the
				// latest startService on this controller; stopService acts on the
				// DownloadFileService component it names.
				context.stopService(downloadIntent);
				context.unregisterReceiver(this);
				callback.notifyDownLoadResult(1, listener);
			}
		};
		context.registerReceiver(receiver, intentFilter);
	}
}
