/*
 * Robolectric tests of the chapter list and reading flow for books opened with classify 4, against
 * the stub server. setUp registers a fresh account, so the server shelf is empty and each test
 * starts logged in. chapterScreen opens a book through the shelf's ReadBookNow and returns the
 * chapter list once a token is stored. reader() builds SlidingsActivity from a queued intent and
 * waits for its pages. shelfReadingBar builds a new main screen to read the chapter it resumes on.
 * Tests cover the list, buying a paid chapter, paging across chapters, refresh and load-more, a
 * bare content reply, re-login pages and series pay.
 */
package com.dormezo.reader.woread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dormezo.reader.AppTestRunner;
import com.dormezo.reader.Interface.YbJavaScriptHandler;
import com.dormezo.reader.TestSupport;
import com.dormezo.reader.bean.YbBook;
import com.dormezo.reader.bean.YbBookChapter;
import com.dormezo.reader.data.YbReaderData;
import com.dormezo.reader.main.YbFragControlActivity;
import com.dormezo.reader.main.YbMainFgActivity;
import com.dormezo.reader.yueshu.R;
import com.renrevel.textreader.activity.SlidingsActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.YbStubServer;

@RunWith(AppTestRunner.class)
public class YbWoChapterActivityTest {

	@Before
	public void setUp() throws Exception {
		// This test class uses setText on fresh fields, whereas UserCentreTest appends.
		TestSupport.pointApp(RuntimeEnvironment.getApplication());
		// a new account (its server shelf is empty) signs up and is logged in
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), YbFragControlActivity.class).putExtra("flg", 5);
		Activity reg = Robolectric.buildActivity(YbFragControlActivity.class, intent).setup().get();
		((EditText) reg.findViewById(R.id.fg_accountET)).setText("wo" + System.nanoTime() % 100000000);
		((EditText) reg.findViewById(R.id.fg_passwordET)).setText("secret1");
		((EditText) reg.findViewById(R.id.fg_mobileET)).setText(String.format("139%08d", System.nanoTime() % 100000000));
		// The wait below ends once the registration's reply has logged the user in.
		reg.findViewById(R.id.fg_reg_commit).performClick();
		TestSupport.waitFor(() -> YbReaderData.getInstance().user.isLogin());
	}

	/** The store's "read now" on the Wo book: its chapter screen once the list and the token are there. */
	static YbWoChapterActivity chapterScreen() throws Exception {
		// A plain Activity serves as the context that ReadBookNow starts the chapter screen from.
		Activity store = Robolectric.buildActivity(Activity.class).setup().get();
		YbBook book = new YbBook();
		book.setBookId(2001);
		book.setName("远山的回声");
		book.setClassify(4);
		YbReaderData.getInstance().shelfData.ReadBookNow(store, book);
		YbWoChapterActivity list = Robolectric.buildActivity(YbWoChapterActivity.class, TestSupport.started(YbWoChapterActivity.class)).setup().get();
		// Waits until the stored token is no longer the "YOUR_ACCESS_TOKEN" value, so calls made
		// afterwards use this login's token.
		TestSupport.waitFor(() -> !"YOUR_ACCESS_TOKEN".equals(YbReaderData.getInstance().shelfData.configDao.getaccess_Token()));
		return list;
	}

	static SlidingsActivity reader(Intent intent) throws Exception {
		final SlidingsActivity reader = Robolectric.buildActivity(SlidingsActivity.class, intent).setup().get();
		// Pages are laid out after setup, so the page count is polled before anyone reads the
		// current page.
		TestSupport.waitFor(() -> reader.pagefactory.bookModel.getPageCount() > 0);
		return reader;
	}

	/** The chapter that the main screen's shelf names in its reading bar as it resumes. */
	static String shelfReadingBar() {
		// A new main screen is built on each call, so the bar reflects the state saved by the
		// latest reader.
		Activity main = Robolectric.buildActivity(YbMainFgActivity.class).setup().get();
		return ((TextView) main.findViewById(R.id.shelf_chaptername)).getText().toString();
	}

	/** The chapters the list shows (without its header and footer rows). */
	static int shown(ListView view) {
		// Adapter positions include header and footer rows. For example, 5 adapter rows with one
		// header and one footer give 3 chapters. This is also why position 1, not 0, is the first
		// chapter elsewhere.
		return view.getAdapter().getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount();
	}

	static String text(SlidingsActivity reader) {
		return reader.pagefactory.bookModel.getCurPage().lines.toString();
	}

	@Test
	public void chapterListComesFromTheServerAndTheFirstChapterOpens() throws Exception {
		YbWoChapterActivity list = chapterScreen();
		ListView view = (ListView) list.findViewById(R.id.medialist);
		assertEquals(3, shown(view));
		assertEquals("第一章 山路", ((YbBookChapter) view.getAdapter().getItem(1)).getChapterName());

		// Position and id 1 are the first chapter, right after the header row.
		view.performItemClick(null, 1, 1);
		SlidingsActivity reader = reader(TestSupport.started(SlidingsActivity.class));
		assertTrue(reader.pagefactory.bookModel.getCurPage().lines.toString().contains("从县城到村小"));
		assertEquals("第一章 山路", shelfReadingBar());
	}

	@Test
	public void aPaidChapterIsBoughtOnTheOrderPageThenOpens() throws Exception {
		boughtLastChapter();
	}

	/** Buys the paid last chapter on its order page; returns the reader it then opens in. */
	static SlidingsActivity boughtLastChapter() throws Exception {
		YbWoChapterActivity list = chapterScreen();
		((ListView) list.findViewById(R.id.medialist)).performItemClick(null, 3, 3);
		Intent order = TestSupport.started(YbWoWebConnect.class);
		// started consumes each queued YbWoWebConnect start, so the loop skips pages until it
		// reaches the order page.
		while (!order.getStringExtra("url").contains("/wo/api/order.action?")) // passes the phone-bind page
			order = TestSupport.started(YbWoWebConnect.class);
		String url = order.getStringExtra("url");
		assertTrue(url, url.contains("chapterallindex=200103"));

		// the page's "确认订购", paid, ends on the result page, which calls LeHandler with cmd 11
		YbWoWebConnect page = Robolectric.buildActivity(YbWoWebConnect.class, order).setup().get();
		TestSupport.server().setNextWoOrderPaid(true);
		// Redirects are off, so the Location header of the submit reply can be loaded in the
		// page's static WebView.
		HttpURLConnection confirm = (HttpURLConnection) new URL(url.replace("order.action", "orderSubmit")).openConnection();
		confirm.setInstanceFollowRedirects(false);
		YbWoWebConnect.mWebView.loadUrl(confirm.getHeaderField("Location"));
		((YbJavaScriptHandler) shadowOf(YbWoWebConnect.mWebView).getJavascriptInterface("LeHandler")).sendMessage("{\"cmd\":11}");
		SlidingsActivity reader = reader(TestSupport.started(SlidingsActivity.class));
		assertTrue(reader.pagefactory.bookModel.getCurPage().lines.toString().contains("学期最后一天"));
		assertEquals("第三章 回声", shelfReadingBar()); // the last chapter: the main screen resumes on it
		return reader;
	}

	@Test
	public void afterBuyingTheReaderPagesBackAndForwardToTheLastChapter() throws Exception {
		SlidingsActivity last = boughtLastChapter();
		// prePage on the chapter's first page starts a reader for the chapter before it, rather
		// than turning a page.
		last.pagefactory.prePage(); // on its first page: the chapter before
		SlidingsActivity second = reader(TestSupport.started(SlidingsActivity.class));
		assertTrue(text(second).contains("十一个学生"));
		while (!second.pagefactory.bookModel.isLastPage())
			second.pagefactory.nextPage();
		// One nextPage past the last page starts a reader for the next chapter, which is the
		// bought third one.
		second.pagefactory.nextPage(); // past its last page: the last chapter
		assertTrue(text(reader(TestSupport.started(SlidingsActivity.class))).contains("学期最后一天"));
	}

	@Test
	public void pullToRefreshKeepsTheLoadedChapters() throws Exception {
		YbWoChapterActivity list = chapterScreen();
		ListView view = (ListView) list.findViewById(R.id.medialist);
		TextView updated = (TextView) list.findViewById(R.id.lastUpdate);
		list.onRefresh();
		// The wait ends when the refresh has set its last-update text. The list must still hold
		// the same 3 chapters afterwards.
		TestSupport.waitFor(() -> updated.getText().length() > 0);
		assertEquals(3, shown(view));
		assertEquals("第三章 回声", ((YbBookChapter) view.getAdapter().getItem(3)).getChapterName());
	}

	@Test
	public void loadingMoreFetchesEveryPageOfABookOfThirtyChapters() throws Exception {
		// A second server's data in its text format: one [book] section, then 30 [chapter]
		// sections with ids 300101 to 300130, price 0 and one line of text each.
		StringBuilder data = new StringBuilder("[book]\nid=3001\nname=长河\nclassify=4\n");
		for (int i = 1; i <= 30; i++)
			data.append("[chapter]\nid=").append(300100 + i).append("\nname=第").append(i).append("章\nprice=0\ntext:\n河水第").append(i).append("次转弯。\n");
		Path file = Files.createTempFile("wo", ".txt");
		Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
		YbStubServer wo = YbStubServer.start(0, file.toString());
		// GETBOOKRESTURI is a static field, so it is saved here and restored in finally; otherwise
		// the next test would call the stopped server.
		String chapters = YbWoReadApi.GETBOOKRESTURI;
		try {
			YbWoReadApi.GETBOOKRESTURI = wo.woRoot() + "/rest/apiread/cnt/chapters/34/";
			YbBook book = new YbBook();
			book.setBookId(3001);
			book.setName("长河");
			book.setClassify(4);
			book.setTotalPageCount(30); // the store's chapter count
			YbReaderData.getInstance().shelfData.ReadBookNow(Robolectric.buildActivity(Activity.class).setup().get(), book);
			YbWoChapterActivity list = Robolectric.buildActivity(YbWoChapterActivity.class, TestSupport.started(YbWoChapterActivity.class)).setup().get();
			ListView view = (ListView) list.findViewById(R.id.medialist);
			// The list first shows the 15 chapters that ReadBookNow stored. onLoad must fetch the
			// rest until all 30 show.
			assertEquals(15, shown(view)); // page 1, stored by "read now"
			list.onLoad();
			TestSupport.waitFor(() -> shown(view) == 30);
			// Position 30 is the thirtieth chapter, because the header row sits at 0.
			assertEquals("第30章", ((YbBookChapter) view.getAdapter().getItem(30)).getChapterName());
		} finally {
			YbWoReadApi.GETBOOKRESTURI = chapters;
			wo.stop();
			Files.delete(file);
		}
	}

	@Test
	public void aContentReplyWithoutInnerCodeStillOpensTheChapter() throws Exception {
		YbWoChapterActivity list = chapterScreen();
		((ListView) list.findViewById(R.id.medialist)).performItemClick(null, 1, 1);
		reader(TestSupport.started(SlidingsActivity.class));
		// The reply has code 0000 and the text in message, with no inner code. It must still lead
		// to a new reader showing that text.
		list.mHandler.obtainMessage(YbWoReadApi.GETContentText, "{\"code\":\"0000\",\"message\":\"山那边还有山。\"}").sendToTarget();
		assertTrue(text(reader(TestSupport.started(SlidingsActivity.class))).contains("山那边还有山"));
	}

	@Test
	public void aWoPageWithoutAResultCodeInItsAddressAsksForLoginAgain() throws Exception {
		String page = TestSupport.server().woRoot() + "/api/bindOper.action";
		// Tried both without a query and with actionFlag=1. In both cases neither address carries
		// a result code.
		for (String url : new String[] { page, page + "?actionFlag=1" }) {
			Intent wo = new Intent(RuntimeEnvironment.getApplication(), YbWoWebConnect.class).putExtra("url", url);
			Robolectric.buildActivity(YbWoWebConnect.class, wo).setup();
			((YbJavaScriptHandler) shadowOf(YbWoWebConnect.mWebView).getJavascriptInterface("LeHandler")).sendMessage("{\"cmd\":10}");
			assertEquals(1, TestSupport.started(YbFragControlActivity.class).getIntExtra("flg", 0));
			Intent web = new Intent(RuntimeEnvironment.getApplication(), YbWebConnect.class).putExtra("url", url);
			Robolectric.buildActivity(YbWebConnect.class, web).setup();
			((YbJavaScriptHandler) shadowOf(YbWebConnect.mWebView).getJavascriptInterface("LeHandler")).sendMessage("{\"cmd\":10}");
			assertEquals(1, TestSupport.started(YbFragControlActivity.class).getIntExtra("flg", 0));
		}
	}

	@Test
	public void seriesPayIsSetAndReadWithTheTokenOfThisLogin() throws Exception {
		// The returned screen is not used. The call is only there so that a token for this account
		// is stored.
		chapterScreen(); // this account's token is stored
		List<String> replies = new ArrayList<>();
		YbWoReadApi api = new YbWoReadApi(null);
		api.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				replies.add((String) msg.obj);
			}
		});
		// The set call's reply is awaited before the read, so the read sees the state it set.
		// Replies arrive in call order, so index 0 is the set and index 1 is the read.
		api.GETSeriesPay("2001", "1");
		TestSupport.waitFor(() -> replies.size() == 1);
		api.GETChargeStatus("2001");
		TestSupport.waitFor(() -> replies.size() == 2);
		assertEquals(replies.get(0), "0000", new JSONObject(replies.get(0)).getString("code"));
		// The read must return 1, the value passed to GETSeriesPay above.
		assertEquals(replies.get(1), "1", new JSONObject(replies.get(1)).optString("series_pay_state"));
	}
}
