/*
 * Robolectric tests of the local-book picker screen, run against shadow external storage. setUp
 * writes two UTF-8 text books under books/ and a jpg under photos/, then starts the activity and
 * keeps its file browser. Each test walks folders by tapping entries by name, ticks files or uses
 * select-all, and reads the labels that report the ticked count. Some tests also import the ticked
 * books and check the shelf kept in the YbReaderData singleton, and one opens an imported book in
 * the reader.
 */
package com.dormezo.reader.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.dormezo.reader.AppTestRunner;
import com.dormezo.reader.TestSupport;
import com.dormezo.reader.bean.YbBook;
import com.dormezo.reader.data.YbReaderData;
import com.dormezo.reader.data.YbShelfData;
import com.dormezo.reader.util.YbFileBrowser;
import com.dormezo.reader.yueshu.R;
import com.renrevel.textreader.activity.SlidingsActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(AppTestRunner.class)
public class YbSearchLocalbookActivityTest {
	/**
	 * Resolved when the test object is built, before setUp, so every path the tests create or look
	 * up hangs off the same shadow storage root.
	 */
	private final File root = Environment.getExternalStorageDirectory();
	private YbSearchLocalbookActivity activity;
	private YbFileBrowser browser;

	@Before
	public void setUp() throws Exception {
		TestSupport.pointApp(RuntimeEnvironment.getApplication());
		String[][] files = { { "books/lake.txt", "湖边的小屋。" }, { "books/hill.txt", "山上的风。" }, { "photos/cover.jpg", "jpg" } };
		for (String[] f : files) {
			// The books/ and photos/ folders do not exist yet, and FileOutputStream cannot create
			// missing parent folders.
			new File(root, f[0]).getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(new File(root, f[0]));
			// Written as UTF-8 so that the reader test can find the text of lake.txt on its first
			// page.
			out.write(f[1].getBytes("UTF-8"));
			out.close();
		}
		// The files are written before setup() runs create, start and resume, so they are already
		// on disk when the browser first lists the storage root.
		activity = Robolectric.buildActivity(YbSearchLocalbookActivity.class).setup().get();
		browser = (YbFileBrowser) activity.findViewById(R.id.filebrowser);
	}

	/** Taps the browser's entry of that name ("" = the entry that goes up a level). */
	void tap(String name) {
		// A linear search over the shown rows, in adapter order. A null item matches only the
		// empty name, which is how the up-a-level row is reached. Position and id are both passed
		// as i, and a name that is not shown fails the test here rather than at a later assertion.
		for (int i = 0; i < browser.getAdapter().getCount(); i++) {
			File f = (File) browser.getAdapter().getItem(i);
			if (f == null ? name.isEmpty() : f.getName().equals(name)) {
				browser.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no entry " + name);
	}

	/** How many rows of the shown list are ticked. */
	int tickedRows() {
		// Each row view is built fresh with a null convertView, so the count reflects the
		// adapter's tick state for the folder now shown, not a recycled view. Ticks on files in
		// other folders are never counted.
		int n = 0;
		for (int i = 0; i < browser.getAdapter().getCount(); i++)
			if (((CheckedTextView) browser.getAdapter().getView(i, null, browser).findViewById(R.id.ct)).isChecked())
				n++;
		return n;
	}

	String label(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** "导入书架": the ticked books are added and the main screen opens. */
	void importTicked() throws Exception {
		activity.findViewById(R.id.native_add).performClick();
		// peekNextStartedActivity only looks at the queue, so the assertion below can still
		// consume that same intent with getNextStartedActivity.
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(YbMainFgActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	static int shelfSize() {
		// Reloading before every read lets waitFor poll until the import, which may finish later,
		// has reached the stored shelf.
		YbReaderData.getInstance().shelfData.loadData();
		return YbReaderData.getInstance().shelfData.shelfBookList.size();
	}

	@Test
	public void tickedBooksLandOnTheShelfAndOpenInTheReader() throws Exception {
		tap("books");
		tap("lake.txt");
		tap("hill.txt");
		assertEquals("导入书架(2)", label(R.id.native_add));
		importTicked();
		// The count comes from a reload of the stored shelf, so it only reaches 2 once both books
		// are saved.
		TestSupport.waitFor(() -> shelfSize() == 2);

		YbShelfData shelf = YbReaderData.getInstance().shelfData;
		// The shelf is searched by the book's absolute path, which is built from the same root the
		// file was written under.
		YbBook lake = shelf.getBookByFile(new File(root, "books/lake.txt").getPath());
		shelf.openBook(activity, lake);
		Intent read = shadowOf(activity).getNextStartedActivity();
		assertEquals(SlidingsActivity.class.getName(), read.getComponent().getClassName());
		// The reader is built from the exact intent openBook queued. Its pages are laid out later,
		// which is why the wait below comes before the first-page check.
		final SlidingsActivity reader = Robolectric.buildActivity(SlidingsActivity.class, read).setup().get();
		TestSupport.waitFor(() -> reader.pagefactory.bookModel.getPageCount() > 0);
		assertTrue(reader.pagefactory.bookModel.getCurPage().lines.toString().contains("湖边的小屋"));
	}

	@Test
	public void selectAllInAFolderWithoutTxtAddsNothing() throws Exception {
		tap("books");
		tap("lake.txt");
		// The empty name taps the up-a-level row, going back to the storage root while lake.txt is
		// still ticked.
		tap("");
		tap("photos");
		assertEquals("全选", label(R.id.native_choose));
		activity.findViewById(R.id.native_choose).performClick();
		// photos/ holds no .txt file, and the expected count is 0 although lake.txt was ticked
		// earlier, so select-all here leaves no ticked book at all.
		assertEquals("导入书架(0)", label(R.id.native_add));
		importTicked();
		// No wait is needed here, because importTicked has already waited for the main screen to
		// start.
		assertEquals(0, shelfSize());
	}

	@Test
	public void aTickStaysWithItsFileWhenAnotherFolderOpens() throws Exception {
		// The two empty files are created after the activity has started, so they only appear when
		// the more/ folder is opened and listed.
		for (String name : new String[] { "sea.txt", "sky.txt" }) {
			new File(root, "more").mkdirs();
			new FileOutputStream(new File(root, "more/" + name)).close();
		}
		tap("books");
		tap("lake.txt");
		tap("");
		tap("more");
		// lake.txt stays ticked while more/ is shown, but tickedRows counts only the rows on
		// screen, so the result is 0.
		assertEquals(0, tickedRows());
		tap("sea.txt");
		tap("sky.txt");
		assertEquals(2, tickedRows());
		// 3 is lake.txt from books/ plus sea.txt and sky.txt from more/, which shows that ticks
		// follow files rather than row positions.
		assertEquals("导入书架(3)", label(R.id.native_add));
	}

	@Test
	public void afterSelectAllATapUnticksThatBookAndAnotherTicksItAgain() {
		tap("books");
		tap("lake.txt");
		activity.findViewById(R.id.native_choose).performClick();
		// After select-all, both books/ files are ticked (lake and hill), which gives 2.
		assertEquals("导入书架(2)", label(R.id.native_add));
		tap("lake.txt");
		// Tapping a ticked file after select-all unticks only that file, and the next tap ticks it
		// again, taking the count from 2 to 1 and back to 2.
		assertEquals(1, tickedRows());
		assertEquals("导入书架(1)", label(R.id.native_add));
		tap("lake.txt");
		assertEquals("导入书架(2)", label(R.id.native_add));
	}

	@Test
	public void scanningTwiceListsEachBookOnce() throws Exception {
		// The scan runs with storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tap("books");
		for (int scan = 0; scan < 2; scan++) {
			activity.findViewById(R.id.native_search).performClick();
			// The next scan only starts once the progress dialog of this one has closed.
			TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		}
		// After two scans, only the two .txt books are listed, once each. The jpg is not listed,
		// and the second scan adds no duplicate rows.
		assertEquals(2, browser.getAdapter().getCount());
		activity.findViewById(R.id.native_choose).performClick();
		assertEquals("导入书架(2)", label(R.id.native_add));
	}
}
