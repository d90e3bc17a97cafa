package com.dormezo.reader.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.dormezo.reader.AppTestRunner;
import com.dormezo.reader.TestSupport;
import com.dormezo.reader.bean.YbBook;
import com.dormezo.reader.data.YbReaderData;
import com.dormezo.reader.util.YbFileBrowser;
import com.dormezo.reader.yueshu.R;
import com.renrevel.textreader.activity.SlidingsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class YbSearchLocalbookActivityTest {
	private YbSearchLocalbookActivity activity;
	private YbFileBrowser browser;

	@Before
	public void setUp() throws Exception {
		TestSupport.pointApp(RuntimeEnvironment.getApplication());
		File root = Environment.getExternalStorageDirectory();
		write(new File(root, "books/lake.txt"), "湖边的小屋。\n第二段。");
		write(new File(root, "books/hill.txt"), "山上的风。");
		write(new File(root, "photos/cover.jpg"), "jpg");
		activity = Robolectric.buildActivity(YbSearchLocalbookActivity.class).setup().get();
		browser = (YbFileBrowser) activity.findViewById(R.id.filebrowser);
	}

	static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	/** Taps the browser's entry of that name ("" = the entry that goes up a level). */
	void tap(String name) {
		for (int i = 0; i < browser.getAdapter().getCount(); i++) {
			File f = (File) browser.getAdapter().getItem(i);
			if (f == null ? name.isEmpty() : f.getName().equals(name)) {
				browser.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no entry " + name);
	}

	List<YbBook> shelf() {
		YbReaderData.getInstance().shelfData.loadData();
		return YbReaderData.getInstance().shelfData.shelfBookList;
	}

	void importTicked() throws Exception {
		activity.findViewById(R.id.native_add).performClick();
		TestSupport.waitFor(() -> {
			Intent next = shadowOf(activity).peekNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(YbMainFgActivity.class.getName());
		});
	}

	@Test
	public void tickedBooksLandOnTheShelfAndOpenInTheReader() throws Exception {
		tap("books");
		tap("lake.txt");
		tap("hill.txt");
		assertEquals("导入书架(2)", ((TextView) activity.findViewById(R.id.native_add)).getText().toString());
		importTicked();
		TestSupport.waitFor(() -> shelf().size() == 2);

		YbBook lake = YbReaderData.getInstance().shelfData.getBookByFile(new File(Environment.getExternalStorageDirectory(), "books/lake.txt").getPath());
		assertTrue(lake.getBookId() < 0);
		YbReaderData.getInstance().shelfData.openBook(activity, lake);
		Intent read = shadowOf(activity).getNextStartedActivity();
		while (!read.getComponent().getClassName().equals(SlidingsActivity.class.getName()))
			read = shadowOf(activity).getNextStartedActivity();
		final SlidingsActivity reader = Robolectric.buildActivity(SlidingsActivity.class, read).setup().get();
		TestSupport.waitFor(() -> reader.pagefactory.bookModel.getPageCount() > 0);
		assertTrue(reader.pagefactory.bookModel.getCurPage().lines.toString().contains("湖边的小屋"));
	}

	@Test
	public void selectAllInAFolderWithoutTxtAddsNothing() throws Exception {
		tap("books");
		tap("lake.txt");
		tap("");
		tap("photos");
		TextView choose = (TextView) activity.findViewById(R.id.native_choose);
		assertEquals("全选", choose.getText().toString());
		choose.performClick();
		assertEquals("导入书架(0)", ((TextView) activity.findViewById(R.id.native_add)).getText().toString());
		importTicked();
		assertEquals(0, shelf().size());
	}
}
