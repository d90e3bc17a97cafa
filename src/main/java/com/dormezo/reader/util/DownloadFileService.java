package com.dormezo.reader.util;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.dormezo.reader.Interface.YbMessageHandler;
import com.dormezo.reader.data.YbReaderData;
import com.dormezo.reader.yueshu.R;
import com.dormezo.util.Helper;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DownloadFileService extends IntentService{
	boolean flag;
	long startTime =0;
	long endTiem =0;
	int percent = -1;
	/** The file of each download by its URL; the downloads run at once on their own threads. */
	private final Map<Object, File> files = Collections.synchronizedMap(new HashMap<Object, File>());
	private YbMessageHandler messageHandler =null;
	public DownloadFileService() {
		// The name only labels the worker thread that runs onHandleIntent.
		super("com.test.download"); 
	}  

	@Override
	protected void onHandleIntent(Intent intent) { 
		Bundle bundle =intent.getExtras();
		String downloadUrl = bundle.getString("url");
		String localUrl = bundle.getString("localFile");
		flag =bundle.getBoolean("flag");
		// Without a local path nothing is downloaded.
		if(localUrl!=null){
			File file = new File(localUrl);
			files.put(downloadUrl, file);
			startTime =System.currentTimeMillis();
			downloadFile(downloadUrl,file);
		}

	} 

	private void downloadFile(String downloadUrl,File file) {
		// chapters are stored encrypted; the update file (flag) must stay installable
		getMessageHandler().downloadUpdateFile(flag ? null : YbReaderData.seed, downloadUrl, file);
	}
	/**
	 * Created once per service instance and reused for every queued intent.
	 */
	YbMessageHandler getMessageHandler() {
		if (messageHandler == null) {
			messageHandler = new YbMessageHandler(mHandler);
		}
		return messageHandler;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Built while the service is constructed on the main thread, so messages sent from the worker
	 * thread are handled there and toasts can be shown.
	 */
	@SuppressLint("NewApi") public Handler mHandler = new Handler() {  
		@Override
		public void handleMessage(Message msg) {  
			switch (msg.what) {  
			case YbMessageHandler.DownProgress: // arg1 bytes of arg2
				// Update downloads (extra "flag") show their progress in a notification.
				if (flag)
					showProgress(msg.arg1, msg.arg2);
				break;
			case YbMessageHandler.DownComplete:
				Intent sendIntent = new Intent("com.yuebook.downloadComplete");
				// Reports the file of the download that finished (msg.obj is its URL).
				sendIntent.putExtra("downloadFile", files.get(msg.obj).getPath());
				sendBroadcast(sendIntent);
				break;
			case YbMessageHandler.DownError:
				Helper.toast(DownloadFileService.this, "网络连接错误");
				break;
			case YbMessageHandler.TiemError:
				Helper.toast(DownloadFileService.this, "当前网络不给力，请求超时");
				break;
			default:
				break;

			}
		};
	};

	/** The progress notification (layout yb_notification_item), renewed when the percentage changes. */
	private void showProgress(int size, int total) {
		int p = total > 0 ? (int) (size * 100L / total) : 0;
		if (p == percent)
			return;
		percent = p;
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.yb_notification_item);
		views.setTextViewText(R.id.notificationTitle, p < 100 ? "正在下载" : "下载完成");
		views.setTextViewText(R.id.notificationPercent, p + "%");
		views.setProgressBar(R.id.notificationProgress, 100, p, false);
		Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher)
				.setContent(views).build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(1, notification);
	}
}
