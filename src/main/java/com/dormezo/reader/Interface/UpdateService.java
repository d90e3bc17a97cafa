/*
 * Downloads a file from a given URL into FileUtils.updateFile, shows progress in notification id
 * 1, then offers the result for installation as an APK. onStartCommand takes the app name and URL
 * from the intent, creates the target file, posts the first notification and starts a background
 * thread. That thread runs downloadUpdateFile, which rewrites the notification each time progress
 * passes another step, and reports the outcome to a main-thread Handler by message code. Code 1
 * turns the notification into an install prompt and code 2 marks failure; both stop the service.
 * The fields carry notification state between these steps.
 */
package com.dormezo.reader.Interface;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.dormezo.reader.util.FileUtils;
import com.dormezo.reader.yueshu.R;
import com.dormezo.util.Helper;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {
    /**
     * Used for both the connect timeout and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT = 5000;
    String app_name;
    RemoteViews contentView;
    Notification notification;
    NotificationManager notificationManager;
    PendingIntent pendingIntent;
    Intent updateIntent;
    String url;

    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and runs only when started.
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        this.app_name = intent.getStringExtra("app_name");
        this.url = intent.getStringExtra("url");
        // The file is created before the thread starts, and that thread writes to
        // FileUtils.updateFile.
        FileUtils.createFile(this.app_name);
        createNotification();
        createThread();
        // restarted after a kill with this same intent, never with a null one
        return START_REDELIVER_INTENT;
    }

    public void createNotification() {
        // "notification" is the value of Context.NOTIFICATION_SERVICE.
        this.notificationManager = (NotificationManager) getSystemService("notification");
        this.notification = new Notification();
        this.notification.icon = R.drawable.lereader;
        this.notification.tickerText = "开始下载";
        // Until the download finishes, tapping the notification opens the Wi-Fi settings screen.
        this.updateIntent = new Intent("android.settings.WIFI_SETTINGS");
        this.pendingIntent = PendingIntent.getActivity(this, 0, this.updateIntent, 0);
        this.notification.setLatestEventInfo(this, this.app_name, "下载：0%", this.pendingIntent);
        // Every update reuses id 1, so each notify replaces this notification instead of adding
        // another.
        this.notificationManager.notify(1, this.notification);
    }

    public void createThread() {
        // The handler is created on the thread that runs onStartCommand, so handleMessage runs
        // there and can update the notification and show toasts.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // The install intent points at the downloaded file with the APK MIME type,
                        // so tapping the finished notification hands the file to the package
                        // installer.
                        Uri uri = Uri.fromFile(FileUtils.updateFile);
                        Intent installintent = new Intent("android.intent.action.VIEW");
                        installintent.setDataAndType(uri, "application/vnd.android.package-archive");
                        UpdateService.this.pendingIntent = PendingIntent.getActivity(UpdateService.this, 0, installintent, 0);
                        Helper.toast(UpdateService.this.getApplicationContext(), "下载成功，点击安装");
                        UpdateService.this.notification.setLatestEventInfo(UpdateService.this, UpdateService.this.app_name, "下载成功，点击安装", UpdateService.this.pendingIntent);
                        UpdateService.this.notificationManager.notify(1, UpdateService.this.notification);
                        UpdateService.this.stopSelf();
                        return;
                    case 2:
                        UpdateService.this.notification.setLatestEventInfo(UpdateService.this, UpdateService.this.app_name, "下载失败", UpdateService.this.pendingIntent);
                        Helper.toast(UpdateService.this.getApplicationContext(), "下载失败");
                        UpdateService.this.notificationManager.notify(1, UpdateService.this.notification);
                        UpdateService.this.stopSelf();
                        return;
                    default:
                        // Any other code only stops the service.
                        UpdateService.this.stopSelf();
                        return;
                }
            }
        };
        // One Message is built here and sent at most once, with either code 1 or code 2.
        final Message message = new Message();
        new Thread(new Runnable() {
            public void run() {
                try {
                    // A result of zero bytes sends no message, so the handler never runs and the
                    // service is not stopped.
                    if (UpdateService.this.downloadUpdateFile(UpdateService.this.url, FileUtils.updateFile.toString()) > 0) {
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("wq", e.toString());
                    message.what = 2;
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

    public long downloadUpdateFile(String down_url, String file) throws Exception {
        int down_step = 5;
        int downloadCount = 0;
        int updateCount = 0;
        URL url = new URL(down_url);
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        httpURLConnection.setConnectTimeout(TIMEOUT);
        httpURLConnection.setReadTimeout(TIMEOUT);
        // totalSize is the server's Content-Length and serves as the denominator of the progress
        // percentage.
        int totalSize = httpURLConnection.getContentLength();
        // Only 404 is checked here; other HTTP error codes surface as an exception from
        // getInputStream.
        if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
            throw new Exception("fail!");
        }
        InputStream is = httpURLConnection.getInputStream();
        OutputStream os = new FileOutputStream(file);
        while (true) {
            // A fresh 1024-byte buffer is used for each read, and only readsize bytes of it are
            // written.
            byte[] buffer = new byte[1024];
            int readsize = is.read(buffer);
            if (readsize != -1) {
                os.write(buffer, 0, readsize);
                downloadCount += readsize;
                // refresh the progress notification every down_step percent
                if (updateCount == 0 || ((downloadCount * 100) / totalSize) - down_step >= updateCount) {
                    updateCount += down_step;
                    this.contentView = new RemoteViews(getPackageName(), R.layout.notification_item);
                    this.contentView.setTextViewText(R.id.notificationTitle, "正在下载");
                    this.contentView.setTextViewText(R.id.notificationPercent, updateCount + "%");
                    this.contentView.setProgressBar(R.id.notificationProgress, 100, updateCount, false);
                    this.notification.contentView = this.contentView;
                    this.updateIntent = new Intent("android.settings.WIFI_SETTINGS");
                    this.updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    this.pendingIntent = PendingIntent.getActivity(this, 0, this.updateIntent, 0);
                    this.notification.contentIntent = this.pendingIntent;
                    this.notificationManager.notify(1, this.notification);
                } else {
                    continue;
                }
            } else {
                // At end of stream the connection and both streams are closed and the byte count
                // is returned, and the caller treats any positive count as success.
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
                is.close();
                os.close();
                return downloadCount;
            }
        }
    }
}
