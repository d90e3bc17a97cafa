/*
 * Tests chapter navigation and coin purchase of paid chapters by feeding the store tab's page
 * bridge the JSON that a link on a stub server book page carries. Each test points the app at a
 * stub server and keeps the bridge from a freshly built main activity. Helpers register an
 * account, reach the pay screen, or reach the chapter list. Tests then tap views and check the
 * activity started, the chapter file its intent names, and the account's coins on the server.
 * Order matters: payScreenFor only succeeds after register() has logged in, because a guest is
 * sent to flag 1 instead.
 */
package com.dormezo.reader.main;

import static com.dormezo.reader.main.YbBookStoreTest.chapterText;
import static com.dormezo.reader.main.YbBookStoreTest.detailPage;
import static com.dormezo.reader.main.YbBookStoreTest.pageMessage;
import static com.dormezo.reader.TestSupport.started;
import static com.dormezo.reader.main.YbBookStoreTest.storeBridge;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dormezo.reader.AppTestRunner;
import com.dormezo.reader.Interface.YbJavaScriptHandler;
import com.dormezo.reader.TestSupport;
import com.dormezo.reader.data.YbChapterData;
import com.dormezo.reader.data.YbReaderData;
import com.dormezo.reader.data.YbShelfData;
import com.dormezo.reader.yueshu.R;
import com.renrevel.textreader.activity.SlidingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.YbStubServer;

/** The chapter list and buying chapters with coins, books opened from the store pages. */
@RunWith(AppTestRunner.class)
public class YbBookChapterPayTest {
	/**
	 * Builds detail page URLs and reports an account's coins, which is how a purchase is checked
	 * from outside the app.
	 */
	private YbStubServer server;
	/**
	 * Calling sendMessage with a scraped data-msg string acts as a tap on that page link, without
	 * running any page script.
	 */
	private YbJavaScriptHandler store;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.pointApp(RuntimeEnvironment.getApplication());
		// Only the bridge is kept; the main activity is built solely so its store tab can register
		// it.
		store = storeBridge(Robolectric.buildActivity(YbMainFgActivity.class).setup().get());
	}

	/** Registers a new account (50 coins) on the register screen; it is then logged in. */
	private String register() throws Exception {
		// Microseconds modulo 10^8, zero-padded to eight digits: nanoTime 123456789012345 gives
		// 123456789012, then 56789012, so the account is "p56789012" and the mobile is
		// "13856789012", eleven digits.
		String id = String.format("%08d", System.nanoTime() / 1000 % 100000000);
		Activity reg = Robolectric.buildActivity(YbFragControlActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), YbFragControlActivity.class).putExtra("flg", 5)).setup().get();
		((EditText) reg.findViewById(R.id.fg_accountET)).setText("p" + id);
		((EditText) reg.findViewById(R.id.fg_passwordET)).setText("secret1");
		((EditText) reg.findViewById(R.id.fg_mobileET)).setText("138" + id);
		// The commit is asynchronous, so the next line polls the shared YbReaderData user until it
		// reports a login.
		reg.findViewById(R.id.fg_reg_commit).performClick();
		TestSupport.waitFor(() -> YbReaderData.getInstance().user.isLogin());
		// This is the key that server.coins expects.
		return "p" + id;
	}

	/** Taps a chapter on the book's store page (bridge cmd 3); a paid one not bought opens the pay screen. */
	private YbPayActivity payScreenFor(int bookId, String chapter) throws Exception {
		// The label must equal a link's text on the detail page exactly, or pageMessage fails its
		// assertion.
		store.sendMessage(pageMessage(detailPage(server, bookId), chapter));
		YbPayActivity a = Robolectric.buildActivity(YbPayActivity.class, started(YbPayActivity.class)).setup().get();
		// Waits for the 50-coin balance of a new account, so the helper is only valid straight
		// after register() and before any purchase.
		TestSupport.waitFor(() -> ((TextView) a.findViewById(R.id.pay_balance)).getText().toString().equals("50阅书币"));
		return a;
	}

	/** Opens book 1001 from its store page, then its chapter list from the reader. */
	private YbBookChapterActvity chapterList() throws Exception {
		// started() consumes the reader's intent here, so the next started activity read below is
		// the chapter list.
		store.sendMessage(pageMessage(detailPage(server, 1001), "立即阅读"));
		started(SlidingsActivity.class);
		// Called with null because no reader activity is built. The intent it starts is taken as
		// the chapter list.
		YbChapterData.getInstance().getDirectoryChapter(null);
		Intent list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		YbBookChapterActvity chapters = Robolectric.buildActivity(YbBookChapterActvity.class, list).setup().get();
		// Book 1001's chapters fit on one page of the list.
		assertEquals("1/1", ((TextView) chapters.findViewById(R.id.currPage)).getText().toString());
		return chapters;
	}

	@Test
	public void chapterPickedInListOpens() throws Exception {
		ListView rows = (ListView) chapterList().findViewById(R.id.listview_chapter);
		// Row 1 is the second chapter, whose file text is checked below.
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.chapter_bookname).performClick();
		assertTrue(chapterText(started(SlidingsActivity.class)).startsWith("隔壁住着一位姓何的老人"));
	}

	@Test
	public void chapterPickedWithNoReadingBookAsksToRetry() throws Exception {
		ListView rows = (ListView) chapterList().findViewById(R.id.listview_chapter);
		// With the static readingBook cleared, the tap shows the retry toast instead of opening
		// the reader.
		YbShelfData.readingBook = null;
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.chapter_bookname).performClick();
		assertEquals("请稍后重试！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pageConfirmedOnTheWheelIsShown() throws Exception {
		YbBookChapterActvity chapters = chapterList();
		chapters.findViewById(R.id.currPage).performClick();
		// With a single page, the wheel can only confirm page 1, so the indicator and the first
		// row stay unchanged.
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick(); // 确定

		assertEquals("1/1", ((TextView) chapters.findViewById(R.id.currPage)).getText().toString());
		ListView rows = (ListView) chapters.findViewById(R.id.listview_chapter);
		assertEquals("第一章 搬家", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.chapter_bookname)).getText().toString());
	}

	@Test
	public void paidChapterAsksGuestToLogIn() throws Exception {
		// No register() call here, so the app has no logged-in user.
		store.sendMessage(pageMessage(detailPage(server, 1001), "第四章 回信"));
		// Flag 1 is the same flag that the store's "登录" link starts in YbBookStoreTest.
		assertEquals(1, started(YbFragControlActivity.class).getIntExtra("flg", 0));
	}

	@Test
	public void buyingPaidChapterTakesItsPriceAndOpensIt() throws Exception {
		String account = register();
		YbPayActivity pay = payScreenFor(1001, "第四章 回信");
		assertEquals("20阅书币", ((TextView) pay.findViewById(R.id.pay_chapterPrice)).getText().toString());

		pay.findViewById(R.id.pay_bookchapter_btn).performClick();
		assertTrue(chapterText(started(SlidingsActivity.class)).startsWith("秋天的时候"));
		// 50 coins minus the 20-coin price shown above leaves 30.
		assertEquals(30, server.coins(account));
	}

	@Test
	public void tooFewCoinsOpensRecharge() throws Exception {
		String account = register();
		// The test relies on this chapter costing more than the 50 coins a new account holds.
		YbPayActivity pay = payScreenFor(1002, "第三章 远航");
		pay.findViewById(R.id.pay_bookchapter_btn).performClick();

		assertEquals(26, started(YbFragControlActivity.class).getIntExtra("flg", 0));
		// The balance is still 50, so a refused purchase charges nothing.
		assertEquals(50, server.coins(account));
	}
}
