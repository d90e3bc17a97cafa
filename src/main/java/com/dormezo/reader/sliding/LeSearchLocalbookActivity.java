/*
 * Scans the folder in mPath, which starts as "/mnt/sdcard/", and all its subfolders for .txt and
 * .epub files on a worker thread. It shows them in the FileBrowser view and keeps the files the
 * user checks as LeBook entries in booklist. The search button starts SearchThread and a progress
 * dialog. The thread fills filelist, hands it to fileBrowser, and posts the Boolean that
 * setfileList returns; the handler then refreshes the view and closes the dialog. The import
 * button adds the checked books to the shelf data, and a second thread posts what 2, which sends
 * the user back to LeMainFgActivity.
 */
package com.dormezo.reader.sliding;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dormezo.reader.data.ConfigDao;
import com.dormezo.reader.data.LeReaderData;
import com.dormezo.reader.main.LeMainFgActivity;
import com.dormezo.reader.model.LeBook;
import com.dormezo.reader.yueshu.R;
import com.dormezo.util.Helper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LeSearchLocalbookActivity extends Activity implements
		OnFileBrowserListener {

	/**
	 * Books the user has checked, each matched by name plus path through search(). Each entry gets
	 * a fresh id from ConfigDao.counter when it is built.
	 */
	private List<LeBook> booklist = new ArrayList<LeBook>();
	/**
	 * Written by getFileName on the scan thread and cleared at the start of each scan, so results
	 * from an earlier folder do not carry over.
	 */
	private List<File> filelist = new ArrayList<File>();
	private FileBrowser fileBrowser;
	private LinearLayout importBar;
	private TextView native_add, native_choose;
	ProgresssDialogUtil progresssDialogUtil;
	/**
	 * Root of the next scan. onDirItemClick replaces it, but nothing is scanned until the search
	 * button is pressed.
	 */
	private String mPath = "/mnt/sdcard/";
	/**
	 * Total file count last reported by the browser, compared with booklist.size() to decide
	 * whether every file is checked.
	 */
	public int book_count;

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				Intent intent = new Intent(LeSearchLocalbookActivity.this,
						LeMainFgActivity.class);
				LeSearchLocalbookActivity.this.startActivity(intent);
				// Reads the static LeMainFgActivity.self right after startActivity, so that
				// instance must already be set when this runs.
				LeMainFgActivity.self.layout.setVisibility(View.GONE);
			} else {
				// The progress dialog is closed only when the scan result is true.
				if ((Boolean) msg.obj) {
					fileBrowser.viewChange();
					progresssDialogUtil.dismiss();
				}
			}
			super.handleMessage(msg);

		}
	};

	private OnClickListener all_listener = new OnClickListener() {
		public void onClick(View v) {
			// Toggles on the button's current label. Select-all rebuilds booklist from every
			// listed file; with 5 files the add label then shows (5). The other branch clears the
			// list and hides the import bar.
			if (native_choose.getText().equals("全选")) {
				copyTobooklist();
				fileBrowser.setAllChecked();
				native_add.setText("导入书架(" + booklist.size() + ")");
				native_choose.setText("取消");
			} else {
				fileBrowser.setAllUnChecked();
				booklist.clear();
				native_add.setText("导入书架");
				native_choose.setText("全选");
				importBar.setVisibility(View.GONE);
			}

			fileBrowser.viewChange();
		}
	};

	@Override
	public void onDirItemClick(String dirPath) {

		mPath = dirPath;
	}

	@Override
	public void onFileItemClick(String filename, String Path,
			boolean boolcheck, int book_count) {
		// A check adds a book only when search() finds no match, so repeated checks do not add
		// duplicates. An uncheck removes the matched index. The closing block then sets the label
		// and bar from the list size: with book_count 3, a size of 3 shows the cancel label, 2
		// shows select-all, and 0 hides the bar.
		this.book_count = book_count;
		if (boolcheck) {
			if (search(filename, Path) < 0) {
				LeBook lebook = new LeBook();
				lebook.setLocalBookfile(Path);
				lebook.setName(filename);
				lebook.setBookId(ConfigDao.counter(this));
				booklist.add(lebook);
				native_add.setText("导入书架(" + booklist.size() + ")");
				if (booklist.size() == book_count)
					native_choose.setText("取消");
			}
		} else {
			if (search(filename, Path) >= 0) {
				// search() runs again to get the index, and remove(int) removes by position.
				booklist.remove(search(filename, Path));
				native_choose.setText("全选");
				native_add.setText("导入书架(" + booklist.size() + ")");
			}
		}
		if (booklist.size() != 0) {
			importBar.setVisibility(View.VISIBLE);
			if (booklist.size() == book_count)
				native_choose.setText("取消");
			else
				native_choose.setText("全选");
		} else
			importBar.setVisibility(View.GONE);

	}

	public void setOnFileBrowserListener(OnFileBrowserListener listener) {

	}

	/**
	 * 扫描当前目录下的书籍文件
	 */
	class SearchThread extends Thread {
		/**
		 * Cleared by setStopState. It is checked before scanning and again before posting the
		 * result.
		 */
		private boolean isRun = true;

		public SearchThread() {
			isRun = true;
		}

		public void setStopState() {
			this.isRun = false;
		}

		/**
		 * Does the same posting as the end of run(), unless the thread has been stopped.
		 */
		public void sendmessage() {
			if (isRun) {

				fileBrowser.inf_clearlist();
				Message msg = new Message();
				msg.obj = fileBrowser.setfileList(filelist);
				mHandler.sendMessage(msg);
			}

		}

		public void run() {
			if (isRun) {
				filelist.clear();
				File path = new File(mPath);
				File[] files = path.listFiles();
				// getFileName returns false only when listFiles gave null, for example when mPath
				// is not a readable directory. In that case no message is posted.
				if (getFileName(files)) {
					if (isRun) {
						fileBrowser.inf_clearlist();
						Message msg = new Message();
						msg.obj = fileBrowser.setfileList(filelist);
						mHandler.sendMessage(msg);
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.le_activity_filemanager);
		ConfigDao.getNBId(this);
		fileBrowser = (FileBrowser) findViewById(R.id.filebrowser);
		TextView emptyview = (TextView) findViewById(R.id.empty_view);
		fileBrowser.setEmptyView(emptyview);
		fileBrowser.setOnFileBrowserListener(this);
		importBar = (LinearLayout) findViewById(R.id.layout_2);
		// Stays hidden until onFileItemClick sees at least one checked book.
		importBar.setVisibility(View.GONE);
		inithead();
	}

	protected void inithead() {
		Button native_back = (Button) findViewById(R.id.native_back);
		native_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LeSearchLocalbookActivity.this,
						LeMainFgActivity.class);
				LeSearchLocalbookActivity.this.startActivity(intent);
			}
		});
		TextView native_search = (TextView) findViewById(R.id.native_search);

		native_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The scan starts only when external storage is mounted; otherwise the click does
				// nothing.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					SearchThread th = new SearchThread();
					th.start();
					
					progresssDialogUtil = new ProgresssDialogUtil(LeSearchLocalbookActivity.this);
					progresssDialogUtil.setCancelable(false);// 按返回键不消失
					progresssDialogUtil.show();
				} 
			}
		});
		native_add = (TextView) findViewById(R.id.native_add);
		native_add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// AddThread and the save thread start at the same time and are not joined, so the
				// what 2 message may arrive before every book is added.
				AddThread ad = new AddThread();
				ad.start();
		
				progresssDialogUtil = new ProgresssDialogUtil(LeSearchLocalbookActivity.this);
				progresssDialogUtil.setCancelable(false);// 按返回键不消失
				progresssDialogUtil.show();

				Helper.toast(LeSearchLocalbookActivity.this, "已添加到书架");
				new Thread(new Runnable() {

					@Override
					public void run() {
						ConfigDao.saveNBId(LeSearchLocalbookActivity.this);
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				}).start();
			}
		});
		native_choose = (TextView) findViewById(R.id.native_choose);
		native_choose.setOnClickListener(all_listener);

	}

	private  void copyTobooklist() 
	{
		// Clearing first stops books checked earlier from being listed twice. Every file the
		// browser holds gets a new LeBook with a new counter id.
		booklist.clear();
		for (int count = 0; count < fileBrowser.inf_getSize(); count++) {
			LeBook lebook = new LeBook();
			lebook.setLocalBookfile(fileBrowser.inf_File(count).getPath());
			lebook.setName(fileBrowser.inf_File(count).getName());
			lebook.setBookId(ConfigDao.counter(this));
			booklist.add(lebook);
		}
	}

	/**
	 * Linear scan that returns the first index whose name and path both match, or -1 when none
	 * matches or the list is empty.
	 */
	public int search(String name, String path) {
		int postion = -1;
		if (booklist.size() != 0) {
			for (int index = 0; index < booklist.size(); index++) {
				if ((booklist.get(index).getName().equals(name))
						&& (booklist.get(index).getLocalBookfile().equals(path))) {
					postion = index;
					break;
				}

			}
		}
		return postion;
	}

	/**
	 * 找出所有txt和epub文件，放在集合里
	 */

	private boolean getFileName(File[] origin) {

		// Recurses into each subdirectory and ignores the recursive results, so the return value
		// only shows whether the top-level array was non-null. For example, a.txt, books/b.epub
		// and c.pdf leave a.txt and b.epub in filelist.
		boolean boolfileList = false;
		if (origin != null) {
			for (File f : origin) {
				if (f.isDirectory()) {

					getFileName(f.listFiles());
				} else {
					String fileName = f.getName();
					if (BookFormat(fileName)) {
						filelist.add(f);
					}
				}
			}
			boolfileList = true;
		}
		return boolfileList;
	}

	public boolean BookFormat(String fileName) {
		// The suffix match is case-sensitive, so "x.TXT" is skipped.
		return (fileName.endsWith(".txt") || fileName.endsWith(".epub"));

	}

	/**
	 * Progress dialog with its own layout, a looping image animation and a cancel button.
	 */
	class ProgresssDialogUtil extends ProgressDialog {
		public ProgresssDialogUtil(Context context) {
			super(context, R.style.loading_dialog2);
		}
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.progress_diaog);
	        ImageView imageView = (ImageView) findViewById(R.id.pro_img);
	        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
	        		LeSearchLocalbookActivity.this, R.anim.loading_animation);
	        imageView.startAnimation(hyperspaceJumpAnimation);
	        
	        findViewById(R.id.pro_cancel).setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					// Closes whichever dialog the field refers to now, which is the one created
					// most recently.
					if(progresssDialogUtil != null)
					progresssDialogUtil.dismiss();
				}});
		}
	}
	class AddThread extends Thread {
		public void run() {
			// Skips any book whose file path the shelf already holds, so importing the same file
			// again does not duplicate it.
			for (int i = 0; i < booklist.size(); i++) {
				if (!LeReaderData.getInstance().shelfData
						.ExistBook(booklist.get(i).getLocalBookfile())) {
					LeReaderData.getInstance().shelfData.addBook(booklist
							.get(i));
				}

			}
			super.run();
		}

	}
	
	protected void onPause() {
		super.onPause();
		// The analytics pause and resume calls come in pairs so that each screen session is
		// counted.
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
