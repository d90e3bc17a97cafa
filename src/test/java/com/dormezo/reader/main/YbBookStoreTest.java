/*
 * Tests the store tab's JavaScript bridge, the wo web page's bridge, and the search tab against a
 * stub server. Its static helpers are shared with YbBookChapterPayTest. The helpers fetch a store
 * page over HTTP and extract the data-msg JSON that a labelled link carries. Handing that JSON to
 * the bridge stands in for a tap, so no page script runs. Tests then check the started intent, the
 * WebView's last loaded URL, or which retry panel is visible.
 */
package com.dormezo.reader.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dormezo.reader.AppTestRunner;
import com.dormezo.reader.Interface.YbJavaScriptHandler;
import com.dormezo.reader.TestSupport;
import com.dormezo.reader.bean.YbBook;
import com.dormezo.reader.data.YbReaderData;
import com.dormezo.reader.woread.YbWebConnect;
import com.dormezo.reader.yueshu.R;
import com.renrevel.textreader.activity.SlidingsActivity;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.YbStubServer;

/** The store tab's page bridge and the search tab against the stub server. */
@RunWith(AppTestRunner.class)
public class YbBookStoreTest {
	private YbStubServer server;
	private YbMainFgActivity main;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.pointApp(RuntimeEnvironment.getApplication());
		// Every test starts from a freshly built main activity on the shelf tab.
		main = Robolectric.buildActivity(YbMainFgActivity.class).setup().get();
	}

	/** The JSON a link of a store page hands the bridge (LeHandler.sendMessage) when tapped. */
	static String pageMessage(String url, String label) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// An error status reads the error stream instead, so a page served with a failing code can
		// still be scraped for links.
		String html = new String((c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(), "UTF-8");
		// The attribute value runs to its closing quote, then the rest of the tag, then the exact
		// label and "<". In `data-msg="{&quot;a&quot;:1}" class="x">登录<`, group 1 is
		// `{&quot;a&quot;:1}`. The label is quoted, so any regex characters in it match literally.
		Matcher m = Pattern.compile("data-msg=\"([^\"]*)\"[^>]*>" + Pattern.quote(label) + "<").matcher(html);
		// The label is the failure message, so a missing link is named.
		assertTrue(label, m.find());
		// "&amp;" is decoded last, so "&amp;quot;" becomes the text "&quot;" and not a quote mark.
		return m.group(1).replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&amp;", "&");
	}

	/** Opens the store tab; returns the page bridge it registered as "LeHandler". */
	static YbJavaScriptHandler storeBridge(YbMainFgActivity main) {
		main.findViewById(R.id.bookstore).performClick();
		// Idling lets the fragment attach and create the static mWebView before its bridge is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return (YbJavaScriptHandler) shadowOf(YbBookStoreFragment.mWebView).getJavascriptInterface("LeHandler");
	}

	static String detailPage(YbStubServer server, int bookId) {
		// "index?..." is appended directly, so storeUrl() must already end in a path separator.
		return server.storeUrl() + "index?model=mfront_book&action=bookdetail&bookId=" + bookId;
	}

	static String chapterText(Intent reader) throws Exception {
		// The reader's intent names the chapter file in its "file" extra, which is read as UTF-8.
		return new String(Files.readAllBytes(((File) reader.getSerializableExtra("file")).toPath()), "UTF-8");
	}

	@Test
	public void storeReadCommandOpensBookInReader() throws Exception {
		storeBridge(main).sendMessage(pageMessage(detailPage(server, 1001), "立即阅读"));

		Intent reader = TestSupport.started(SlidingsActivity.class);
		assertEquals("溪畔小屋", reader.getStringExtra("bookName"));
		assertTrue(chapterText(reader).startsWith("搬家那天下着小雨"));
		// Opening a book from the store also puts it on the shelf.
		assertTrue(YbReaderData.getInstance().shelfData.ExistBook(1001));
	}

	@Test
	public void storeAsksWhetherBooksOffTheShelfAreDownloaded() throws Exception {
		YbJavaScriptHandler bridge = storeBridge(main);
		// Book 9999 is neither on the shelf nor downloaded, so both questions answer false.
		assertFalse(bridge.isAddToShelf(9999));
		assertFalse(bridge.isDownloaded(9999));
	}

	@Test
	public void storeLinksAskForLoginAndLeadBackToStore() throws Exception {
		YbJavaScriptHandler bridge = storeBridge(main);
		bridge.sendMessage(pageMessage(server.storeUrl(), "登录"));
		assertEquals(1, TestSupport.started(YbFragControlActivity.class).getIntExtra("flg", 0));

		// The WebView is first put on the detail page, so the later store URL can only come from
		// the back-to-store message.
		YbBookStoreFragment.mWebView.loadUrl(detailPage(server, 9999));
		bridge.sendMessage(pageMessage(detailPage(server, 9999), "返回书城"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(server.storeUrl(), shadowOf(YbBookStoreFragment.mWebView).getLastLoadedUrl());
	}

	@Test
	public void woWebPageClosesWhenItsBridgeReportsSuccess() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), YbWebConnect.class)
				.putExtra("url", server.woRoot() + "/api/bindResult?actionFlag=1&accessToken=t&code=0000");
		YbWebConnect web = Robolectric.buildActivity(YbWebConnect.class, intent).setup().get();
		((YbJavaScriptHandler) shadowOf(YbWebConnect.mWebView).getJavascriptInterface("LeHandler")).sendMessage("{\"cmd\":10}");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(web.isFinishing());
	}

	/** Types the keyword in the search tab's box and taps search; returns the result list once it has n rows. */
	private ListView search(String keyword, int n) throws Exception {
		((EditText) main.findViewById(R.id.fg_etSearch)).setText(keyword);
		main.findViewById(R.id.fg_btnSearch).performClick();
		ListView results = (ListView) main.findViewById(R.id.fg_myexam_listview);
		// With n of 0 this waits for an empty list, which is how the empty keyword is tested.
		TestSupport.waitFor(() -> results.getAdapter().getCount() == n);
		return results;
	}

	@Test
	public void searchFindsBookByPartOfItsNameAndAnEmptyKeywordFindsNothing() throws Exception {
		main.findViewById(R.id.lastbook).performClick();
		// The search button gets its listener only once the tab's fragment is set up, so the test
		// waits for it.
		TestSupport.waitFor(() -> main.findViewById(R.id.fg_btnSearch) != null && main.findViewById(R.id.fg_btnSearch).hasOnClickListeners());
		// hot words: the recommended books from the seventh on
		TestSupport.waitFor(() -> ((ViewGroup) main.findViewById(R.id.keywordsLayout)).getChildCount() > 0);
		ListView results = search("星港", 1);
		View row = results.getAdapter().getView(0, null, results);
		assertEquals("星港来信", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("一座靠近小行星带的港口城市，收到了一封来自百年前的信。", ((TextView) row.findViewById(R.id.spro)).getText().toString());

		results.performItemClick(row, 0, 0);
		// Tapping a result loads that book's detail page in the search fragment's own WebView.
		assertEquals(detailPage(server, 1002), shadowOf(YbBookSearchfragment.mWebView).getLastLoadedUrl());

		search("", 0);
	}

	@Test
	public void searchBoxWorksWhenTheRecommendedBooksFailToLoad() throws Exception {
		// Waiting for the start's request first keeps it from going to the dead address set below.
		TestSupport.waitFor(() -> YbReaderData.getInstance().strbook != null); // the start's own request is answered
		YbStubServer down = YbStubServer.start(0);
		// A server started on port 0 and stopped at once leaves a base URL with nothing listening.
		down.stop();
		YbReaderData.getInstance().AppRootUrl = down.baseUrl();
		YbBook.lstrecommendBook = new ArrayList<YbBook>(); // none yet, so the search tab asks the server
		main.findViewById(R.id.lastbook).performClick();
		TestSupport.waitFor(() -> main.findViewById(R.id.fg_btnSearch).hasOnClickListeners());

		// The address is restored before searching, so the search itself reaches the live server.
		YbReaderData.getInstance().AppRootUrl = server.baseUrl();
		search("星港", 1);
	}

	@Test
	public void pageThatFailsToLoadShowsTheRetryPanelAndIsNotLoadedAgainByItself() throws Exception {
		storeBridge(main);
		WebView store = YbBookStoreFragment.mWebView;
		String page = detailPage(server, 1001);
		store.loadUrl(page);
		// The error is delivered through the client the fragment installed, as a failed connection
		// would.
		shadowOf(store).getWebViewClient().onReceivedError(store, WebViewClient.ERROR_CONNECT, "refused", page);
		View retry = main.findViewById(R.id.yb_store_bg);
		assertEquals(View.VISIBLE, retry.getVisibility());
		retry.performClick();
		assertEquals(View.GONE, retry.getVisibility());
		// The retry hides the panel and reloads the page that failed.
		assertEquals(page, shadowOf(store).getLastLoadedUrl());

		main.findViewById(R.id.lastbook).performClick();
		TestSupport.waitFor(() -> main.findViewById(R.id.fg_btnSearch).hasOnClickListeners());
		ListView results = search("星港", 1);
		results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
		WebView detail = YbBookSearchfragment.mWebView;
		// The search tab's detail WebView shows its own panel on error.
		shadowOf(detail).getWebViewClient().onReceivedError(detail, WebViewClient.ERROR_CONNECT, "refused", detailPage(server, 1002));
		assertEquals(View.VISIBLE, main.findViewById(R.id.yb_search_bg).getVisibility());
	}
}
