/*
 * Checks the main activity: tab switching, filling the shelf from recommended books, the side menu
 * rows, the back key, and the update offer. setUp points the app at the stub server, and each test
 * builds the activity fresh. Shelf, user and download data live in the YbReaderData singleton, so
 * tests wait on it rather than on views. The back-key test replaces the JVM security manager so
 * that System.exit throws an exception it can catch, then restores the previous manager.
 */
package com.dormezo.reader.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.dormezo.pulltorefresh.library.PullToRefreshGridView;
import com.dormezo.reader.AppTestRunner;
import com.dormezo.reader.TestSupport;
import com.dormezo.reader.data.YbReaderData;
import com.dormezo.reader.util.DownloadFileService;
import com.dormezo.reader.yueshu.R;

import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class YbMainFgActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.pointApp(RuntimeEnvironment.getApplication());
	}

	private YbMainFgActivity start() {
		return Robolectric.buildActivity(YbMainFgActivity.class).setup().get();
	}

	@Test
	public void startsWithRecommendedBooksAndEachTabShowsItsFragment() throws Exception {
		YbMainFgActivity a = start();
		// More than one book on the shelf shows that the recommended books have arrived.
		TestSupport.waitFor(() -> YbReaderData.getInstance().shelfData.getBookCount() > 1);
		assertEquals("溪畔小屋", YbReaderData.getInstance().shelfData.getBookById(1001).name);
		assertTrue(a.fragments.get(0).isVisible());

		int[] tabs = { R.id.bookshelf, R.id.bookstore, R.id.lastbook, R.id.usercenter };
		// Walking from the last tab back to the first means the first click already leaves the
		// starting shelf tab. For t = 2 (lastbook), only fragment 2 may be visible.
		for (int t = tabs.length - 1; t >= 0; t--) {
			a.findViewById(tabs[t]).performClick();
			shadowOf(a.getMainLooper()).idle();
			for (int i = 0; i < tabs.length; i++) {
				assertEquals("tab " + t + " fragment " + i, i == t, a.fragments.get(i).isVisible());
			}
		}
	}

	@Test
	public void aDeletedRecommendedBookStaysOffTheShelfAtTheNextStart() throws Exception {
		YbMainFgActivity a = start();
		TestSupport.waitFor(() -> YbReaderData.getInstance().shelfData.ExistBook(1001));
		GridView g = ((PullToRefreshGridView) a.findViewById(R.id.fg_bookShelf)).getRefreshableView();
		int p = YbBookShelfTest.position(1001);
		g.getOnItemLongClickListener().onItemLongClick(g, g.getAdapter().getView(p, null, g), p, p);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		// This toast confirms the local delete before the restart is simulated.
		assertEquals("成功删除图书", ShadowToast.getTextOfLatestToast());

		TestSupport.pointApp(RuntimeEnvironment.getApplication()); // the next start: same data, a new process's state
		// The new activity's request refills the recommended books, yet 1001 must stay off the
		// shelf while 1002 returns.
		start();
		TestSupport.waitFor(() -> YbReaderData.getInstance().strbook != null); // the recommended books arrived
		assertFalse(YbReaderData.getInstance().shelfData.ExistBook(1001));
		assertTrue(YbReaderData.getInstance().shelfData.ExistBook(1002));
	}

	@Test
	public void menuRowsOpenWhatTheyName() {
		YbMainFgActivity a = start();
		a.findViewById(R.id.left_localbook).performClick();
		assertEquals(YbSearchLocalbookActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.menu_aboutus).performClick();
		// The about-us row starts its screen with flag 19.
		assertEquals(19, shadowOf(a).getNextStartedActivity().getIntExtra("flg", 0));
		a.findViewById(R.id.menu_feedback).performClick();
		// Feedback needs a login, and no user has logged in here.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.share_friend).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text ends with the download address from YbReaderData, wrapped in a chooser
		// intent.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(YbReaderData.getInstance().apkDownloadUrl));
		a.findViewById(R.id.settings_text).performClick();
		shadowOf(a.getMainLooper()).idle();
		// The settings row shows fragment 3, the same fragment as the user-center tab.
		assertTrue(a.fragments.get(3).isVisible());
	}

	@Test
	public void backKeyTwiceLeavesTheApp() {
		YbMainFgActivity a = start();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
		// The first press only warns and keeps the activity running.
		assertFalse(a.isFinishing());

		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// All other permission checks are allowed, so only exit is blocked, and setting the
			// manager back in finally still works.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// The status is kept in the message so the test can check that the app exits with
				// 0.
				throw new SecurityException("exit " + status);
			}
		});
		try {
			a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			fail("the second back key should exit");
		} catch (SecurityException expected) {
			assertEquals("exit 0", expected.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// The activity was finished before exit was attempted.
		assertTrue(a.isFinishing());
	}

	@Test
	public void backGoesBackInTheStorePageOnlyOnTheStoreTab() {
		YbMainFgActivity a = start();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		a.findViewById(R.id.bookstore).performClick();
		shadowOf(a.getMainLooper()).idle();
		// The shadow reports a page history, so back should go back in the WebView.
		shadowOf(YbBookStoreFragment.mWebView).setCanGoBack(true); // a second store page is open
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, shadowOf(YbBookStoreFragment.mWebView).getGoBackInvocations());

		a.findViewById(R.id.bookshelf).performClick();
		shadowOf(a.getMainLooper()).idle();
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// On the shelf tab, back leaves the store page alone and gives the exit warning instead.
		assertEquals(1, shadowOf(YbBookStoreFragment.mWebView).getGoBackInvocations());
		assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newerServerVersionOffersTheUpdate() throws Exception {
		// A server version of 2 makes the app offer an update at start.
		TestSupport.server().setVersion(2);
		try {
			YbMainFgActivity a = start();
			TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
			Dialog offer = ShadowDialog.getLatestDialog();
			assertEquals("软件更新", ((TextView) offer.findViewById(R.id.dialog_msg_title)).getText().toString());
			offer.findViewById(R.id.positiveButton).performClick();
			Intent download = shadowOf(a).getNextStartedService();
			assertEquals(DownloadFileService.class.getName(), download.getComponent().getClassName());
			// The download service is given the base URL plus "download/yueshu-2.apk", which names
			// the offered version.
			assertEquals(TestSupport.server().baseUrl() + "download/yueshu-2.apk", download.getStringExtra("url"));
		} finally {
			// Reset in finally so later tests that share this server see version 1 again.
			TestSupport.server().setVersion(1);
		}
	}
}
