package com.dormezo.reader.woread;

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
import com.dormezo.reader.bean.YbBook;
import com.dormezo.reader.bean.YbBookChapter;
import com.dormezo.reader.data.YbReaderData;
import com.dormezo.reader.main.YbFragControlActivity;
import com.dormezo.reader.main.YbMainFgActivity;
import com.dormezo.reader.yueshu.R;
import com.renrevel.textreader.activity.SlidingsActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class YbWoChapterActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.pointApp(RuntimeEnvironment.getApplication());
		// a new account (its server shelf is empty) signs up and is logged in
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), YbFragControlActivity.class).putExtra("flg", 5);
		Activity reg = Robolectric.buildActivity(YbFragControlActivity.class, intent).setup().get();
		((EditText) reg.findViewById(R.id.fg_accountET)).setText("wo" + System.nanoTime() % 100000000);
		((EditText) reg.findViewById(R.id.fg_passwordET)).setText("secret1");
		((EditText) reg.findViewById(R.id.fg_mobileET)).setText(String.format("139%08d", System.nanoTime() % 100000000));
		reg.findViewById(R.id.fg_reg_commit).performClick();
		TestSupport.waitFor(() -> YbReaderData.getInstance().user.isLogin());
	}

	/** The store's "read now" on the Wo book: its chapter screen once the list and the token are there. */
	static YbWoChapterActivity chapterScreen() throws Exception {
		Activity store = Robolectric.buildActivity(Activity.class).setup().get();
		YbBook book = new YbBook();
		book.setBookId(2001);
		book.setName("远山的回声");
		book.setClassify(4);
		YbReaderData.getInstance().shelfData.ReadBookNow(store, book);
		YbWoChapterActivity list = Robolectric.buildActivity(YbWoChapterActivity.class, TestSupport.started(YbWoChapterActivity.class)).setup().get();
		TestSupport.waitFor(() -> !"YOUR_ACCESS_TOKEN".equals(YbReaderData.getInstance().shelfData.configDao.getaccess_Token()));
		return list;
	}

	static SlidingsActivity reader(Intent intent) throws Exception {
		final SlidingsActivity reader = Robolectric.buildActivity(SlidingsActivity.class, intent).setup().get();
		TestSupport.waitFor(() -> reader.pagefactory.bookModel.getPageCount() > 0);
		return reader;
	}

	/** The chapter that the main screen's shelf names in its reading bar as it resumes. */
	static String shelfReadingBar() {
		Activity main = Robolectric.buildActivity(YbMainFgActivity.class).setup().get();
		return ((TextView) main.findViewById(R.id.shelf_chaptername)).getText().toString();
	}

	@Test
	public void chapterListComesFromTheServerAndTheFirstChapterOpens() throws Exception {
		YbWoChapterActivity list = chapterScreen();
		ListView view = (ListView) list.findViewById(R.id.medialist);
		assertEquals(3, view.getAdapter().getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount());
		assertEquals("第一章 山路", ((YbBookChapter) view.getAdapter().getItem(1)).getChapterName());

		view.performItemClick(null, 1, 1);
		SlidingsActivity reader = reader(TestSupport.started(SlidingsActivity.class));
		assertTrue(reader.pagefactory.bookModel.getCurPage().lines.toString().contains("从县城到村小"));
		assertEquals("第一章 山路", shelfReadingBar());
	}

	@Test
	public void aPaidChapterIsBoughtOnTheOrderPageThenOpens() throws Exception {
		YbWoChapterActivity list = chapterScreen();
		((ListView) list.findViewById(R.id.medialist)).performItemClick(null, 3, 3);
		Intent order = TestSupport.started(YbWoWebConnect.class);
		while (!order.getStringExtra("url").contains("/wo/api/order.action?")) // passes the phone-bind page
			order = TestSupport.started(YbWoWebConnect.class);
		String url = order.getStringExtra("url");
		assertTrue(url, url.contains("chapterallindex=200103"));

		// the page's "确认订购", paid, ends on the result page, which calls LeHandler with cmd 11
		YbWoWebConnect page = Robolectric.buildActivity(YbWoWebConnect.class, order).setup().get();
		TestSupport.server().setNextWoOrderPaid(true);
		HttpURLConnection confirm = (HttpURLConnection) new URL(url.replace("order.action", "orderSubmit")).openConnection();
		confirm.setInstanceFollowRedirects(false);
		YbWoWebConnect.mWebView.loadUrl(confirm.getHeaderField("Location"));
		((YbJavaScriptHandler) shadowOf(YbWoWebConnect.mWebView).getJavascriptInterface("LeHandler")).sendMessage("{\"cmd\":11}");
		SlidingsActivity reader = reader(TestSupport.started(SlidingsActivity.class));
		assertTrue(reader.pagefactory.bookModel.getCurPage().lines.toString().contains("学期最后一天"));
		assertEquals("第三章 回声", shelfReadingBar()); // the last chapter: the main screen resumes on it
	}
}
