/*
 * Each test starts from pointApp's fresh app data and database. It drives the app's message
 * handler, DAOs, downloads and chapter opener, then waits on the main looper for the result.
 * Answers to YbMessageHandler calls are collected as copies in answers, and answer() takes the
 * last one once download progress stops. restart rebuilds the database helper and the app data, to
 * show what survives a new start.
 */
package com.dormezo.reader.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dormezo.reader.AppTestRunner;
import com.dormezo.reader.TestSupport;
import com.dormezo.reader.Interface.YbMessageHandler;
import com.dormezo.reader.bean.YbBook;
import com.dormezo.reader.bean.YbBookChapter;
import com.dormezo.reader.db.YbChapterDao;
import com.dormezo.reader.db.YbDBHelper;
import com.dormezo.reader.util.DownloadFileService;
import com.dormezo.util.AESEncryptor;
import com.renrevel.lereader.LeReadProgress;
import com.renrevel.lereader.NewChapterListener;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.YbStubServer;

/** The data layer: shelf storage across starts, login over the JSON API, stored chapter files and their downloads. */
@RunWith(AppTestRunner.class)
public class YbDataLayerTest {
	private Application app;
	private YbStubServer server;
	/**
	 * Filled only on the main thread, by the handler below.
	 */
	private final List<Message> answers = new ArrayList<Message>();
	private final YbMessageHandler messages = new YbMessageHandler(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Copied because the looper recycles the original Message after handleMessage returns.
			answers.add(Message.obtain(msg));
		}
	});

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Fresh app data and database for every test, pointed at the shared server.
		server = TestSupport.pointApp(app);
	}

	/** The answer a server call ends with (after any download progress); it must have this id. */
	private Message answer(int what) throws Exception {
		// Download progress messages can arrive before the final answer, so waiting stops only
		// when the last message is something else.
		TestSupport.waitFor(() -> !answers.isEmpty()
				&& answers.get(answers.size() - 1).what != YbMessageHandler.DownProgress);
		Message msg = answers.get(answers.size() - 1);
		// Cleared so the next call waits for a new answer.
		answers.clear();
		assertEquals(what, msg.what);
		return msg;
	}

	/** A new start: the DB helper and the app data are built again, as the start does. */
	private YbShelfData restart() throws Exception {
		// The same reset as pointApp, except the stored server address is kept, so reading it back
		// checks persistence.
		YbDBHelper.releaseInstance();
		Field self = YbReaderData.class.getDeclaredField("self");
		self.setAccessible(true);
		self.set(null, null);
		YbReaderData.getInstance().iniApplicationData(app);
		return YbReaderData.getInstance().shelfData;
	}

	@Test
	public void shelfBookAndItsProgressAreThereAfterNewStart() throws Exception {
		YbShelfData shelf = YbReaderData.getInstance().shelfData;
		YbBook book = new YbBook();
		book.bookId = 1001;
		book.name = "溪畔小屋";
		shelf.addBook(book);
		YbBookChapter chapter = new YbBookChapter();
		chapter.bookId = 1001;
		book.charIndex = 2;
		book.curProgress = "35.5";
		book.recentTime = 1700000000000L;
		// The reading position is set on the book itself before the sync writes it together with
		// the chapter.
		shelf.syncYBbookShelf(book, chapter, new LeReadProgress());

		// Everything below is read back through the rebuilt helper and app data.
		YbShelfData again = restart();
		assertEquals(2, again.getBookCount()); // the book and the add-action slot
		YbBook back = again.getBook(0);
		assertEquals(1001, back.bookId);
		assertEquals("溪畔小屋", back.name);
		assertEquals(2, back.charIndex);
		assertEquals("35.5", back.curProgress);
		assertEquals(1700000000000L, back.recentTime);
		// The last-read book comes back as its id in string form.
		assertEquals("1001", again.getLastBook());
		// The server address written by pointApp also survives the restart.
		assertEquals(server.baseUrl(), YbReaderData.getInstance().AppRootUrl);
	}

	@Test
	public void loginThroughTheServerGivesASessionTheServerAccepts() throws Exception {
		// The name and password must match an account the stub server knows.
		messages.sendLoginMsg("account", "reader01", "reader123");
		YbMessageHandler.LoginResp resp = messages.parseLoginResp(answer(YbMessageHandler.Login));
		assertEquals(0, resp.perrcode);
		assertEquals("reader01", resp.account.getAccount());
		assertFalse(resp.account.getSid().isEmpty());
		// The session id is also stored on the app data, where later calls pick it up.
		assertEquals(resp.account.getSid(), YbReaderData.getInstance().RSID);

		// later calls carry that session: the account's own funds come back
		messages.sendGetFundMsg(resp.account.getUserid());
		// The expected coin count comes from the server's data for reader01.
		assertEquals(200, messages.parseFoudMsg(answer(YbMessageHandler.SENDGETFUNDMSG)).coin);
	}

	@Test
	public void wrongPasswordLeavesUserLoggedOut() throws Exception {
		messages.sendLoginMsg("account", "reader01", "wrong1");
		YbMessageHandler.LoginResp resp = messages.parseLoginResp(answer(YbMessageHandler.Login));
		assertNotEquals(0, resp.perrcode);
		assertEquals("密码错误", resp.perrmsg);
		// A failed login leaves no session on the app data.
		assertNull(YbReaderData.getInstance().RSID);
		assertFalse(resp.account.isLogin());
		assertFalse(YbReaderData.getInstance().user.isLogin());
	}

	@Test
	public void downloadedChapterIsStoredEncryptedAndOpensBackToItsText() throws Exception {
		File file = new File(YbReaderData.getInstance().DataPath, "100101.txt");
		// Downloads the chapter and stores it under YbReaderData.seed, the same value used to read
		// it back below.
		messages.downloadUpdateFile(YbReaderData.seed, server.baseUrl() + "files/chapter/100101.txt", file);
		answer(YbMessageHandler.DownComplete);

		// The stored bytes must not contain the plain text.
		assertFalse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("搬家"));
		// getStr2 writes its output to the file named by AESEncryptor.path, which is read next.
		AESEncryptor.getStr2(YbReaderData.seed, file.getAbsolutePath());
		String text = new String(Files.readAllBytes(new File(AESEncryptor.path).toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.startsWith("搬家那天下着小雨"));
	}

	@Test
	public void chapterListFetchedAgainStoresEachChapterOnceAndKeepsDownloadedPath() throws Exception {
		YbBook book = new YbBook();
		book.bookId = 1001;
		messages.sendGetReadChapter(book);
		YbBookChapter first = messages.parseChapter(answer(YbMessageHandler.GETYBCHAPTERLIST)).get(0);
		// A local path set after the first fetch must survive the second fetch.
		first.localChapterfilePath = "/sdcard/lereader/100101.txt";
		YbReaderData.getInstance().shelfData.chapterDao.upDateChapterLocalPath(first);

		messages.sendGetReadChapter(book);
		messages.parseChapter(answer(YbMessageHandler.GETYBCHAPTERLIST));
		List<YbBookChapter> stored = YbReaderData.getInstance().shelfData.chapterDao.getChapterListByBookId(1001);
		// Four chapters after two fetches, so the second fetch added no duplicates.
		assertEquals(4, stored.size());
		assertEquals("/sdcard/lereader/100101.txt", stored.get(0).localChapterfilePath);
	}

	private YbBookChapter chapter(int chapterId) {
		YbBookChapter c = new YbBookChapter();
		c.bookId = 1001;
		c.chapterId = chapterId;
		// Chapter files are served under files/chapter/ by chapter id.
		c.chapterUrl = server.baseUrl() + "files/chapter/" + chapterId + ".txt";
		return c;
	}

	private static String text(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void chapterDownloadHandsWaitingReaderItsChapter() throws Exception {
		List<LeReadProgress> ready = new ArrayList<LeReadProgress>();
		NewChapterListener reader = new NewChapterListener() {
			@Override
			public void chapterReady(LeReadProgress progress) {
				ready.add(progress);
			}
		};
		// The reader is called once the chapter file is ready and passed a progress that carries
		// the file.
		new YbChapterDownload(app, new ArrayList<YbBookChapter>(), null).startDownload(chapter(100102), reader);
		TestSupport.waitFor(() -> !ready.isEmpty());
		assertTrue(text(ready.get(0).file).startsWith("隔壁住着一位姓何的老人"));

		// a chapter the server does not have is told, not opened
		new YbChapterDownload(app, new ArrayList<YbBookChapter>(), null).startDownload(chapter(100199), reader);
		// A missing chapter shows this toast instead of calling the reader.
		TestSupport.waitFor(() -> "网络连接错误".equals(ShadowToast.getTextOfLatestToast()));
		// Only the first chapter has reached the reader.
		assertEquals(1, ready.size());
	}

	@Test
	public void twoPendingChapterDownloadsEachReportOwnChapterOnce() throws Exception {
		List<String> done = new ArrayList<String>();
		YbServiceDownLoadControll downloads = new YbServiceDownLoadControll(app, null, null);
		// Both requests are queued before any service runs.
		downloads.startDownload(chapter(100101), null, (result, listener) -> done.add("100101"));
		downloads.startDownload(chapter(100102), null, (result, listener) -> done.add("100102"));

		Intent first = shadowOf(app).getNextStartedService();
		// Runs only the first recorded service start, so only the first callback can fire.
		Robolectric.buildIntentService(DownloadFileService.class, first).create().startCommand(0, 1);
		TestSupport.waitFor(() -> !done.isEmpty());
		// The second download has not run, so it must not be reported yet.
		assertEquals(Arrays.asList("100101"), done);
		// Runs the remaining recorded start.
		TestSupport.runDownloads();
		TestSupport.waitFor(() -> done.size() > 1);
		assertEquals(Arrays.asList("100101", "100102"), done);
	}

	/** One download service runs two chapter downloads at once, as on a device; each is reported with its own file. */
	@Test
	public void downloadsRunningAtOnceEachReportTheirOwnFile() throws Exception {
		List<String> reported = new ArrayList<String>();
		// Collects the file name from each completion broadcast.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				reported.add(new File(intent.getStringExtra("downloadFile")).getName());
			}
		}, new IntentFilter("com.yuebook.downloadComplete"));
		// One service instance gets both starts, as a device would deliver them.
		DownloadFileService service = Robolectric.buildIntentService(DownloadFileService.class).create().get();
		// Each start uses the chapter id as its start id and has its own target file.
		for (int id : new int[] { 100101, 100102 })
			service.onStartCommand(new Intent(app, DownloadFileService.class).putExtra("url", chapter(id).chapterUrl)
					.putExtra("localFile", YbReaderData.getInstance().DataPath + id + ".txt"), 0, id);
		TestSupport.waitFor(() -> reported.size() == 2);
		// Sorted because the two downloads may finish in either order.
		Collections.sort(reported);
		assertEquals(Arrays.asList("100101.txt", "100102.txt"), reported);
	}

	@Test
	public void chapterWhoseFileIsGoneDoesNotOpenChapterReadBefore() throws Exception {
		File file = new File(YbReaderData.getInstance().DataPath, "100101.txt");
		messages.downloadUpdateFile(YbReaderData.seed, server.baseUrl() + "files/chapter/100101.txt", file);
		answer(YbMessageHandler.DownComplete);
		List<LeReadProgress> opened = new ArrayList<LeReadProgress>();
		NewChapterListener reader = new NewChapterListener() {
			@Override
			public void chapterReady(LeReadProgress progress) {
				opened.add(progress);
			}
		};
		// Opening reads the static cbookChapter, so it is set before each call.
		YbChapterData.cbookChapter = chapter(100101);
		YbChapterData.cbookChapter.localChapterfilePath = file.getPath();
		// The downloaded, encrypted file opens and reaches the reader once.
		YbChapterData.getInstance().AESOpenChapter(reader);
		assertEquals(1, opened.size());

		YbChapterData.cbookChapter = chapter(100102);
		// A path with no file behind it must not reach the reader, so the count stays at 1.
		YbChapterData.cbookChapter.localChapterfilePath = new File(file.getParentFile(), "gone.txt").getPath();
		YbChapterData.getInstance().AESOpenChapter(reader);
		assertEquals(1, opened.size());
	}

	/** An app update that raises the database version keeps the stored chapters (also with the older DBHelper). */
	@Test
	public void databaseUpgradeKeepsStoredChapters() throws Exception {
		YbBookChapter stored = chapter(100101);
		stored.chapterName = "第一章 搬家";
		YbReaderData.getInstance().shelfData.chapterDao.addChapter(stored);
		// Path of the app's database file, reopened directly below.
		String path = app.getDatabasePath("lereader.db").getPath();

		// The helper is released so the file is not held open while its version is lowered.
		YbDBHelper.releaseInstance();
		SQLiteDatabase old = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
		// Version 1 on disk makes the next helper open see an older database.
		old.setVersion(1);
		old.close();
		// The rebuilt helper must keep the chapter row through the upgrade.
		List<YbBookChapter> kept = restart().chapterDao.getChapterListByBookId(1001);
		assertEquals(1, kept.size());
		assertEquals("第一章 搬家", kept.get(0).chapterName);

		YbDBHelper.releaseInstance();
		old = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
		old.setVersion(1);
		old.close();
		// The same check with the DBHelper class, opened on the same file.
		DBHelper.setContext(app);
		try {
			assertEquals(1, new YbChapterDao(DBHelper.getInstance().getSqldb()).getChapterListByBookId(1001).size());
		} finally {
			// Released so later tests do not inherit this helper.
			DBHelper.releaseInstance();
		}
	}
}
