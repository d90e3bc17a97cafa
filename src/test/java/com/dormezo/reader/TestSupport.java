/*
 * Helpers shared by the Robolectric tests: one stub server for the whole run, a reset that
 * rebuilds the app's singletons and points every server address at it, and loops that drive the
 * main looper and recorded service and activity starts until a condition holds. pointApp must run
 * before a test talks to the app. waitFor is what lets answers from worker threads be delivered.
 */
package com.dormezo.reader;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dormezo.reader.data.YbReaderData;
import com.dormezo.reader.db.YbConfigDao;
import com.dormezo.reader.db.YbDBHelper;
import com.dormezo.reader.util.DownloadFileService;
import com.dormezo.reader.woread.YbWoReadApi;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.YbStubServer;

/** Starts the stub server once and points a fresh app at it through the app's own settings. */
public final class TestSupport {
	/**
	 * Created lazily and never stopped, so later tests reuse it.
	 */
	private static YbStubServer server;

	private TestSupport() {
	}

	/**
	 * synchronized, so concurrent first calls start only one server.
	 */
	public static synchronized YbStubServer server() throws Exception {
		if (server == null) {
			// Port 0 lets the system pick a free port; baseUrl reports the one in use.
			server = YbStubServer.start(0);
		}
		return server;
	}

	/**
	 * Forgets the previous test's app data, stores the server address as the ledata "url" row, loads the
	 * app data as the start does (iniApplicationData reads that row), and sets the store, download and Wo
	 * addresses.
	 */
	public static YbStubServer pointApp(Context context) throws Exception {
		YbStubServer s = server();
		// Released before setContext, so the helper is built again with this test's context.
		YbDBHelper.releaseInstance();
		// Clearing the private static self makes getInstance build fresh app data instead of
		// returning the previous test's object.
		Field self = YbReaderData.class.getDeclaredField("self");
		self.setAccessible(true);
		self.set(null, null);
		YbDBHelper.setContext(context);
		// The address must be stored before iniApplicationData, which reads it.
		new YbConfigDao(YbDBHelper.getInstance().getSqldb()).updatesettingdata(s.baseUrl());
		YbReaderData data = YbReaderData.getInstance();
		data.iniApplicationData(context);
		// Set after loading, so these values replace whatever loading put there.
		data.bookStoreUrl = s.storeUrl();
		data.apkDownloadUrl = s.apkDownloadUrl();
		String wo = s.woRoot();
		// The root and the two token addresses are rebuilt from the server root. The replace calls
		// swap only the host prefix and keep each path.
		YbWoReadApi.urlRoot = wo;
		YbWoReadApi.TOKENRESTURI = wo + "/rest/apiread/user/container/34/";
		YbWoReadApi.TOKENSTATUSURI = wo + "/rest/apiread/user/tokenstate/34/";
		YbWoReadApi.PHONEBINDRESTURI = YbWoReadApi.PHONEBINDRESTURI.replace("http://iread.wo.com.cn", wo);
		YbWoReadApi.GETBOOKRESTURI = YbWoReadApi.GETBOOKRESTURI.replace("http://iread.wo.com.cn", wo);
		YbWoReadApi.GETBOOKTEXT = YbWoReadApi.GETBOOKTEXT.replace("http://iread.wo.com.cn", wo);
		YbWoReadApi.QUERYCHARGESTATUS = YbWoReadApi.QUERYCHARGESTATUS.replace("http://iread.wo.com.cn", wo);
		YbWoReadApi.SEREIESPAY = YbWoReadApi.SEREIESPAY.replace("http://iread.wo.com.cn", wo);
		YbWoReadApi.BUYBOOKRESTURL = wo + "/api/order.action";
		YbWoReadApi.PHONERESTURI = wo + "/api/bindOper.action";
		return s;
	}

	/** Runs the main looper until the condition holds (answers arrive from worker threads), at most 10 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs posted tasks and messages on the main looper, where handler answers land.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The deadline is checked after the condition, so a condition met at the last moment
			// still passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in 10 s");
			}
			// A short sleep gives worker threads time to make progress between idles.
			Thread.sleep(20);
		}
	}

	/** Runs the chapter downloads the app started (Robolectric only records startService). */
	public static void runDownloads() {
		Intent service;
		// Runs each recorded start in turn; a download that starts another one is picked up by the
		// same loop.
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			Robolectric.buildIntentService(DownloadFileService.class, service).create().startCommand(0, 1);
	}

	/** Runs the app's downloads until it starts an activity of the class; returns that intent. */
	public static Intent started(Class<?> activity) throws Exception {
		// A one-slot array lets the lambda hand out the intent.
		Intent[] started = new Intent[1];
		waitFor(() -> {
			runDownloads();
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Other started activities are skipped and discarded.
			while (i != null && !activity.getName().equals(i.getComponent().getClassName()))
				i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Stores the match, or null, and stops waiting only on a match.
			return (started[0] = i) != null;
		});
		return started[0];
	}

}
