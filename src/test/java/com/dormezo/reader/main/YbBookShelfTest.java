/*
 * Exercises the main activity's bookshelf grid and the SlidingsActivity reader it opens: opening a
 * book, paging into the next chapter, font size, the progress bar, an unreadable file, and
 * pull-to-sync and deletion against the stub server. setUp resets the reader's static font size,
 * builds the main activity, and waits until book 1001 is in the shared shelf data, so every test
 * can find it. Helpers look up a book's grid row in that shelf data, tap it, and build the reader
 * from the intent the tap started. Page turns run the main looper forward so a slide completes
 * before the page is read.
 */
package com.dormezo.reader.main;

import static com.dormezo.reader.TestSupport.started;
import static com.dormezo.reader.TestSupport.runDownloads;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dormezo.pulltorefresh.library.PullToRefreshGridView;
import com.dormezo.reader.AppTestRunner;
import com.dormezo.reader.TestSupport;
import com.dormezo.reader.adapter.YbShelfAdapter;
import com.dormezo.reader.bean.YbBook;
import com.dormezo.reader.data.YbReaderData;
import com.dormezo.reader.yueshu.R;
import com.renrevel.lereader.LeReadProgress;
import com.renrevel.textreader.activity.SlidingsActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.YbStubServer;

/** The bookshelf and reading a book from it. */
@RunWith(AppTestRunner.class)
public class YbBookShelfTest {
	private YbStubServer server;
	/**
	 * The controller is kept, not just the activity, so tests can pause and resume it to make the
	 * shelf refresh.
	 */
	private ActivityController<YbMainFgActivity> main;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.pointApp(RuntimeEnvironment.getApplication());
		// Config.fontSize is a static field, so it is set here rather than left as any earlier
		// code changed it.
		com.renrevel.textreader.tool.Config.fontSize = 0; // the reader's own default size, as at the app's start
		main = Robolectric.buildActivity(YbMainFgActivity.class).setup();
		// Recommended books reach the shelf asynchronously after start, and open(1001) needs the
		// book to be there.
		TestSupport.waitFor(() -> YbReaderData.getInstance().shelfData.ExistBook(1001));
	}

	private GridView grid() {
		// The pull-to-refresh wrapper holds the GridView whose adapter and clicks the tests use.
		return ((PullToRefreshGridView) main.get().findViewById(R.id.fg_bookShelf)).getRefreshableView();
	}

	/**
	 * The loop has no end condition of its own, so callers must pass an id that is already in the
	 * shelf data.
	 */
	static int position(int bookId) {
		for (int i = 0;; i++)
			if (YbReaderData.getInstance().shelfData.getBook(i).bookId == bookId)
				return i;
	}

	/** Taps the book (shown by its title) on the shelf; returns the reader once it shows the chapter. */
	private SlidingsActivity open(int bookId) throws Exception {
		GridView g = grid();
		int p = position(bookId);
		View item = g.getAdapter().getView(p, null, g);
		// Checking the row's title confirms that the shelf-data index matches the adapter row
		// being tapped.
		assertEquals(YbReaderData.getInstance().shelfData.getBookById(bookId).name,
				((TextView) item.findViewById(R.id.book_name)).getText().toString());
		g.performItemClick(item, p, p);
		SlidingsActivity r = Robolectric.buildActivity(SlidingsActivity.class, started(SlidingsActivity.class)).setup().get();
		// A non-null adapter on the sliding layout is the sign that the chapter has been paged.
		TestSupport.waitFor(() -> r.mSlidingLayout.getAdapter() != null);
		return r;
	}

	private static String shown(SlidingsActivity r) {
		// Lines are joined with no separator, so length() counts only the characters on the page.
		return String.join("", r.pagefactory.bookModel.getCurPage().lines);
	}

	private static void slideNext(SlidingsActivity r) {
		r.mSlidingLayout.slideNext();
		// One second of looper time lets the slide animation finish before the current page is
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void shelfTapOpensBookInReader() throws Exception {
		SlidingsActivity r = open(1001);
		assertEquals("溪畔小屋", r.bookName);
		assertTrue(shown(r).startsWith("搬家那天下着小雨"));
	}

	/** A short screen holds two lines a page, so a chapter has pages to turn. */
	@Test
	@Config(qualifiers = "w320dp-h100dp")
	public void pagingPastChapterEndShowsNextChapterAndShelfShowsIt() throws Exception {
		SlidingsActivity r = open(1001);
		// At two lines a page, one turn reaches chapter one's last page.
		slideNext(r);
		assertTrue(r.pagefactory.bookModel.isLastPage());
		// turning the page started the download of the next chapter
		TestSupport.waitFor(() -> {
			// runDownloads is called on every poll so queued downloads progress while the test
			// waits.
			runDownloads();
			// The count covers all broadcasts recorded since the test began, not only those after
			// the page turn.
			return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
					.filter(i -> "com.yuebook.downloadComplete".equals(i.getAction())).count() == 2;
		});
		slideNext(r);
		// Turning past the last page loads chapter two, whose text begins this way.
		TestSupport.waitFor(() -> shown(r).startsWith("隔壁住着一位姓何的老人"));

		r.finish();
		// Pause and resume make the shelf redraw, and it now shows the chapter last read.
		main.pause().resume();
		assertEquals("第二章 邻居", ((TextView) main.get().findViewById(R.id.shelf_chaptername)).getText().toString());
	}

	@Test
	@Config(qualifiers = "w320dp-h100dp")
	public void biggerFontPutsFewerCharactersOnAPage() throws Exception {
		SlidingsActivity r = open(1001);
		int before = shown(r).length();
		// This opens the style menu, whose big_size button is then tapped six times.
		r.mySettingMenu.tv_textFont_color.performClick();
		for (int i = 0; i < 6; i++)
			r.readStyleMenu.big_size.performClick();
		// A larger font fits fewer characters on the same short screen, while the page still
		// starts at the chapter's beginning.
		assertTrue(shown(r).length() < before);
		assertTrue(shown(r).startsWith("搬家那天下着小雨"));
	}

	/** A shelf adapter's first row is a book with a cover but no server id (bookId not above 0). */
	@Test
	public void coveredBookWithoutServerIdShowsOnShelf() throws Exception {
		YbBook book = new YbBook();
		// An id of -5 is not above 0, which is the case under test.
		book.bookId = -5;
		book.name = "溪畔小屋（本地）";
		// Reusing book 1001's thumbnail gives the entry a cover.
		book.thumbnail = YbReaderData.getInstance().shelfData.getBookById(1001).thumbnail;
		// After this, position(-5) can find the book in the shelf data.
		YbReaderData.getInstance().shelfData.addBookAndSync(book);
		GridView g = grid();
		// A fresh adapter is built and asked for the row directly, so the row goes through its
		// cover-without-id path regardless of the grid's state.
		View item = new YbShelfAdapter(null, main.get(), new Handler(Looper.getMainLooper())).getView(position(-5), null, g);
		assertEquals("溪畔小屋（本地）", ((TextView) item.findViewById(R.id.book_name)).getText().toString());
	}

	/** A drag on the progress bar starts at the page shown, also with no saved position (curProgress ""). */
	@Test
	@Config(qualifiers = "w320dp-h100dp")
	public void progressBarDragStartsAtPageShown() throws Exception {
		GridView g = grid();
		int p = position(1001);
		g.performItemClick(g.getAdapter().getView(p, null, g), p, p);
		Intent reader = started(SlidingsActivity.class);
		// The progress is taken from the tap's intent, then blanked and put back under the same
		// key before the reader is built.
		LeReadProgress progress = (LeReadProgress) reader.getSerializableExtra("readProgress");
		progress.curProgress = "";
		SlidingsActivity r = Robolectric.buildActivity(SlidingsActivity.class, reader.putExtra("readProgress", progress))
				.setup().get();
		TestSupport.waitFor(() -> r.mSlidingLayout.getAdapter() != null);
		SeekBar bar = r.mySettingMenu.readProgress_seekbar;
		// Calling the listener directly stands in for a touch on the bar. Its progress must match
		// the first page.
		shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
		assertEquals(0, bar.getProgress());

		slideNext(r);
		// Going forward and back again must bring the bar back to page 0, even though no position
		// was saved.
		r.mSlidingLayout.slidePrevious();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, r.pagefactory.bookModel.getCurPageIndex());
		shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
		assertEquals(0, bar.getProgress());
	}

	/** A chapter file the reader cannot read leaves its pages hidden, with no page set. */
	@Test
	public void unreadableChapterFileShowsNoPage() throws Exception {
		// AsyncTasks now run inline on the calling thread, so the failed load has finished once
		// setup() returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		LeReadProgress progress = new LeReadProgress();
		// No file is created at this path, so the reader is given a file it cannot read.
		progress.file = new File(YbReaderData.getInstance().DataPath, "missing.txt");
		Intent reader = new Intent(RuntimeEnvironment.getApplication(), SlidingsActivity.class)
				.putExtra("readProgress", progress).putExtra("file", progress.file).putExtra("bookName", "溪畔小屋");
		SlidingsActivity r = Robolectric.buildActivity(SlidingsActivity.class, reader).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals(View.VISIBLE, r.mSlidingLayout.getVisibility());
		// No adapter means no page was set from the missing file.
		assertNull(r.mSlidingLayout.getAdapter());
	}

	@Test
	public void pullSyncsShelfAndDeletionReachesServer() throws Exception {
		// Same id scheme as register() in YbBookChapterPayTest, with prefix "s" and a 139 mobile,
		// so this account's shelf is separate.
		String id = String.format("%08d", System.nanoTime() / 1000 % 100000000);
		android.app.Activity reg = Robolectric.buildActivity(YbFragControlActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), YbFragControlActivity.class).putExtra("flg", 5)).setup().get();
		((EditText) reg.findViewById(R.id.fg_accountET)).setText("s" + id);
		((EditText) reg.findViewById(R.id.fg_passwordET)).setText("secret1");
		((EditText) reg.findViewById(R.id.fg_mobileET)).setText("139" + id);
		reg.findViewById(R.id.fg_reg_commit).performClick();
		TestSupport.waitFor(() -> YbReaderData.getInstance().user.isLogin());
		// Pause and resume let the shelf pick up the new login before the pull.
		main.pause().resume();

		PullToRefreshGridView shelf = (PullToRefreshGridView) main.get().findViewById(R.id.fg_bookShelf);
		// All four events share one timestamp. Moving down from y 10 through 400 to 800 is a
		// downward drag the view can treat as a pull.
		long t = SystemClock.uptimeMillis();
		shelf.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		shelf.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 400, 0));
		shelf.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 800, 0));
		shelf.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 800, 0));
		// The pull uploads the local shelf, so the new account's server shelf gains book 1001.
		TestSupport.waitFor(() -> server.shelf("s" + id).contains(1001));

		GridView g = grid();
		int p = position(1001);
		g.getOnItemLongClickListener().onItemLongClick(g, g.getAdapter().getView(p, null, g), p, p);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		// Confirming the dialog must remove the book from both the server and the local shelf,
		// while book 1002 stays.
		TestSupport.waitFor(() -> !server.shelf("s" + id).contains(1001));
		assertFalse(YbReaderData.getInstance().shelfData.ExistBook(1001));
		assertTrue(server.shelf("s" + id).contains(1002));

		// the head menu's edit mode: tick a book and delete it
		main.get().findViewById(R.id.right_2).performClick();
		// popright and shelfPopwindow are static fields of the fragment, reached without a
		// fragment instance.
		YbBookShelfFragment.popright.getContentView().findViewById(R.id.pop_tx1).performClick();
		// The row is looked up again because removing 1001 shifted the positions.
		p = position(1002);
		g.getAdapter().getView(p, null, g).findViewById(R.id.item_checkBox).performClick();
		// The delete button counts the ticked books: one tick gives "删除(1)".
		assertEquals("删除(1)", YbBookShelfFragment.shelfPopwindow.textView.getText().toString());
		YbBookShelfFragment.shelfPopwindow.textView.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		TestSupport.waitFor(() -> !server.shelf("s" + id).contains(1002));
		// Book 1003 remaining shows that only the ticked book was deleted.
		assertTrue(server.shelf("s" + id).contains(1003));
	}
}
