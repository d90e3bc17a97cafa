package com.dormezo.reader.util;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dormezo.reader.Interface.YbMessageHandler;
import com.dormezo.reader.data.YbReaderData;
import com.dormezo.util.Helper;

import java.io.File;

public class DownloadFileService extends IntentService{
	File file;
	boolean flag;
	long startTime =0;
	long endTiem =0;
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
		// Without a local path nothing is downloaded, and the file field keeps the value from an
		// earlier intent.
		if(localUrl!=null){
			file = new File(localUrl);
			startTime =System.currentTimeMillis();
			downloadFile(downloadUrl,file);
		}

	} 

	private void downloadFile(String downloadUrl,File file) {
		getMessageHandler().downloadUpdateFile(YbReaderData.seed, downloadUrl, file);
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
			case 11: // download finished
				Intent sendIntent = new Intent("com.yuebook.downloadComplete");
				// Reports the path held in the shared field, which is the file of the most
				// recently started download.
				sendIntent.putExtra("downloadFile", file.getPath());
				sendBroadcast(sendIntent);
				break;
			case 12: // network connection error
				Helper.toast(DownloadFileService.this, "网络连接错误");
				break;
			case 13: // request timed out
				Helper.toast(DownloadFileService.this, "当前网络不给力，请求超时");
				break;
			default:
				break;

			}
		};
	};

}
