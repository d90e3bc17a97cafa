package com.dormezo.reader.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dormezo.reader.AppTestRunner;
import com.dormezo.reader.TestSupport;
import com.dormezo.reader.Interface.YbMessageHandler;
import com.dormezo.reader.bean.YbBook;
import com.dormezo.reader.bean.YbBookChapter;
import com.dormezo.reader.db.YbDBHelper;
import com.dormezo.util.AESEncryptor;
import com.renrevel.lereader.LeReadProgress;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubserver.YbStubServer;

/** The data layer (issue 3): shelf storage across starts, login over the JSON API, stored chapter files. */
@RunWith(AppTestRunner.class)
public class YbDataLayerTest {
	private Application app;
	private YbStubServer server;
	private final List<Message> answers = new ArrayList<Message>();
	private final YbMessageHandler messages = new YbMessageHandler(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			answers.add(Message.obtain(msg));
		}
	});

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = TestSupport.pointApp(app);
	}

	/** The answer a server call ends with (after any download progress); it must have this id. */
	private Message answer(int what) throws Exception {
		TestSupport.waitFor(() -> !answers.isEmpty()
				&& answers.get(answers.size() - 1).what != YbMessageHandler.DownProgress);
		Message msg = answers.get(answers.size() - 1);
		answers.clear();
		assertEquals(what, msg.what);
		return msg;
	}

	/** A new start: the DB helper and the app data are built again, as the start does. */
	private YbShelfData restart() throws Exception {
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
		shelf.syncYBbookShelf(book, chapter, new LeReadProgress());

		YbShelfData again = restart();
		assertEquals(2, again.getBookCount()); // the book and the add-action slot
		YbBook back = again.getBook(0);
		assertEquals(1001, back.bookId);
		assertEquals("溪畔小屋", back.name);
		assertEquals(2, back.charIndex);
		assertEquals("35.5", back.curProgress);
		assertEquals(1700000000000L, back.recentTime);
		assertEquals("1001", again.getLastBook());
		assertEquals(server.baseUrl(), YbReaderData.getInstance().AppRootUrl);
	}

	@Test
	public void loginThroughTheServerGivesASessionTheServerAccepts() throws Exception {
		messages.sendLoginMsg("account", "reader01", "reader123");
		YbMessageHandler.LoginResp resp = messages.parseLoginResp(answer(YbMessageHandler.Login));
		assertEquals(0, resp.perrcode);
		assertEquals("reader01", resp.account.getAccount());
		assertFalse(resp.account.getSid().isEmpty());
		assertEquals(resp.account.getSid(), YbReaderData.getInstance().RSID);

		// later calls carry that session: the account's own funds come back
		messages.sendGetFundMsg(resp.account.getUserid());
		assertEquals(200, messages.parseFoudMsg(answer(YbMessageHandler.SENDGETFUNDMSG)).coin);
	}

	@Test
	public void wrongPasswordLeavesUserLoggedOut() throws Exception {
		messages.sendLoginMsg("account", "reader01", "wrong1");
		YbMessageHandler.LoginResp resp = messages.parseLoginResp(answer(YbMessageHandler.Login));
		assertNotEquals(0, resp.perrcode);
		assertEquals("密码错误", resp.perrmsg);
		assertNull(YbReaderData.getInstance().RSID);
		assertFalse(resp.account.isLogin());
		assertFalse(YbReaderData.getInstance().user.isLogin());
	}

	@Test
	public void downloadedChapterIsStoredEncryptedAndOpensBackToItsText() throws Exception {
		File file = new File(YbReaderData.getInstance().DataPath, "100101.txt");
		messages.downloadUpdateFile(YbReaderData.seed, server.baseUrl() + "files/chapter/100101.txt", file);
		answer(YbMessageHandler.DownComplete);

		assertFalse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("搬家"));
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
		first.localChapterfilePath = "/sdcard/lereader/100101.txt";
		YbReaderData.getInstance().shelfData.chapterDao.upDateChapterLocalPath(first);

		messages.sendGetReadChapter(book);
		messages.parseChapter(answer(YbMessageHandler.GETYBCHAPTERLIST));
		List<YbBookChapter> stored = YbReaderData.getInstance().shelfData.chapterDao.getChapterListByBookId(1001);
		assertEquals(4, stored.size());
		assertEquals("/sdcard/lereader/100101.txt", stored.get(0).localChapterfilePath);
	}
}
