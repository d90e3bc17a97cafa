/*
 * Robolectric test of the update check: setUp makes the stub server report version 2, and tearDown
 * sets it back to 1 for later tests. The test opens the flg 19 screen, taps check_version, and
 * confirms the offer dialog. Because Robolectric only queues service starts, it then runs
 * DownloadFileService by hand. It expects an ACTION_VIEW start for the downloaded apk in DataPath,
 * the file's content, and exactly one notification.
 */
package com.dormezo.reader.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dormezo.reader.AppTestRunner;
import com.dormezo.reader.TestSupport;
import com.dormezo.reader.data.YbReaderData;
import com.dormezo.reader.main.YbFragControlActivity;
import com.dormezo.reader.yueshu.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.YbStubServer;

@RunWith(AppTestRunner.class)
public class YbUpdateManagerTest {
	private YbStubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.pointApp(RuntimeEnvironment.getApplication());
		server.setVersion(2);
	}

	@After
	public void tearDown() {
		server.setVersion(1);
	}

	@Test
	public void aNewerVersionsFileIsDownloaded() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent about = new Intent(app, YbFragControlActivity.class).putExtra("flg", 19);
		YbFragControlActivity activity = Robolectric.buildActivity(YbFragControlActivity.class, about).setup().get();
		activity.findViewById(R.id.check_version).performClick();
		// The dialog appears only after the server's version reply arrives, so both its existence
		// and isShowing are polled.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog offer = ShadowDialog.getLatestDialog();
		offer.findViewById(R.id.positiveButton).performClick();

		// The confirm only queues the service start, and this takes that intent from the
		// application's queue.
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(DownloadFileService.class.getName(), download.getComponent().getClassName());
		// The service is created and given the queued intent with flags 0 and start id 1.
		Robolectric.buildService(DownloadFileService.class, download).create().startCommand(0, 1);
		// The name carries the server's version, 2 as set in setUp.
		File apk = new File(YbReaderData.getInstance().DataPath, "yueshu-2.apk");
		TestSupport.waitFor(() -> {
			Intent next = shadowOf(app).peekNextStartedActivity();
			return next != null && Intent.ACTION_VIEW.equals(next.getAction());
		});
		assertEquals(apk.getPath(), shadowOf(app).getNextStartedActivity().getData().getPath());
		// The downloaded bytes must be the server's file for version 2.
		assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").contains("versionCode 2"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
	}
}
