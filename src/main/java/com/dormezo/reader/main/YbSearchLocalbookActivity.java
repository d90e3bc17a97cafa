/*
 * Lets the user scan external storage for .txt and .epub files and choose which ones to import
 * onto the bookshelf. The search button starts a worker thread that walks mPath, collects matching
 * files into filelist and hands them to the file browser. It then signals mHandler, which
 * refreshes the list and closes the progress dialog. Checkbox callbacks from the browser add or
 * remove YbBook entries in booklist and keep the import bar and select-all label in step with its
 * size. The import button starts one thread that puts new books on the shelf and another that
 * saves config and posts message 2, which opens the main screen.
 */
package com.dormezo.reader.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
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
import com.dormezo.reader.Interface.YbOnFileBrowserListener;
import com.dormezo.reader.bean.YbBook;
import com.dormezo.reader.data.YbReaderData;
import com.dormezo.reader.db.YbConfigDao;
import com.dormezo.reader.util.YbFileBrowser;
import com.dormezo.reader.yueshu.R;
import com.dormezo.util.DialogUtil;
import com.dormezo.util.Helper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class YbSearchLocalbookActivity extends Activity implements YbOnFileBrowserListener{
	
	private YbFileBrowser fileBrowser;
	private List<YbBook> booklist =new ArrayList<YbBook>();
	private List<File> filelist =new ArrayList<File>();
	private LinearLayout importBar;
	private TextView native_add,native_choose;
	/**
	 * Number of selectable files reported by the browser; booklist reaching this size switches the
	 * select-all label to "取消".
	 */
	public int book_count;
	ProgresssDialogUtil progresssDialogUtil;
	/**
	 * Root directory of the next scan; it starts at the sdcard mount path and is replaced by each
	 * directory the user taps.
	 */
	private String mPath = "/mnt/sdcard/";
	Dialog dialog;
	
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler(){ 
		@SuppressWarnings("static-access")
		public void handleMessage(Message msg) {
			// Only the save thread posts what 2; search messages keep the default what of 0 and
			// carry the Boolean returned by setfileList.
			if (msg.what == 2) {
			    if (dialog != null)
					dialog.dismiss();
				Intent intent =new Intent(YbSearchLocalbookActivity.this,YbMainFgActivity.class);
                startActivity(intent);
			} else {
				// Only a true result refreshes the list and closes the progress dialog; on false
				// both are left as they are.
				if ((Boolean) msg.obj) {
					fileBrowser.viewChange();
				progresssDialogUtil.dismiss();
				}
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onDirItemClick(String path) {
		// Only records the path; nothing is scanned until the next search click.
		mPath = path;
	}
	
	@Override
	public void onFileItemClick(String filename, String path,boolean ischecked,int book_count) {
		this.book_count = book_count;
		if(ischecked){
			if(search(filename,path)<0){
				YbBook lebook =new YbBook();
				lebook.setLocalBookfile(path);
				lebook.setName(filename);
				lebook.setBookId(YbConfigDao.counter(this));
				booklist.add(lebook);
				// The label carries the current count, e.g. after a third distinct check it reads
				// "导入书架(3)".
				native_add.setText("导入书架("+booklist.size()+")");
				if(booklist.size()==book_count){
					native_choose.setText("取消");
				}
			}	
		}else {
			if(search(filename,path)>=0){
				booklist.remove(search(filename, path));
				native_choose.setText("全选");
				native_add.setText("导入书架("+booklist.size()+")");
			}	
		}
		// Re-derives the bar and label from the final size: with book_count 5, size 5 gives "取消",
		// size 4 gives "全选", and size 0 hides the bar.
		if (booklist.size()!=0) {
			importBar.setVisibility(View.VISIBLE);
			if(booklist.size()==book_count){
				native_choose.setText("取消");
			}else{
				native_choose.setText("全选");
			}
		} else {
			importBar.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yb_activity_filemanager);
		// Runs before any listener below is registered, so it finishes before a selection can call
		// counter for a book id.
		YbConfigDao.getNBId(this);
		fileBrowser = (YbFileBrowser) findViewById(R.id.filebrowser);
		TextView textView = (TextView) findViewById(R.id.empty_view);
		fileBrowser.setEmptyView(textView);
		fileBrowser.setOnFileBrowserListener(this);
		importBar = (LinearLayout) findViewById(R.id.layout_2);
		// Hidden until at least one book is selected.
		importBar.setVisibility(View.GONE);
		inithead();
	}
	
	protected void inithead(){
		Button native_back = (Button) findViewById(R.id.native_back);
		native_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {					
				Intent intent = new Intent(YbSearchLocalbookActivity.this, YbMainFgActivity.class);
				startActivity(intent);
			}
		});
		TextView native_search = (TextView) findViewById(R.id.native_search);
		native_search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Search starts only when external storage is mounted; otherwise the click does
				// nothing.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					SearchThread th = new SearchThread();
					th.start();
					progresssDialogUtil = new ProgresssDialogUtil(YbSearchLocalbookActivity.this);
					// Back cannot dismiss it; only its own cancel button or a true search result
					// closes it.
					progresssDialogUtil.setCancelable(false);
					progresssDialogUtil.show();
				}
			}
		});
		
		native_add = (TextView) findViewById(R.id.native_add);
		native_add.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The add thread, the toast and the save thread all start on this click, and
				// neither thread waits for the other.
				AddThread ad = new AddThread();
				ad.start();
				dialog = DialogUtil.showWaitDialog(YbSearchLocalbookActivity.this, "请稍后。。。");			
				Helper.toast(YbSearchLocalbookActivity.this, "已添加到书架");
				new Thread(new Runnable(){
					public void run(){
						YbConfigDao.saveNBId(YbSearchLocalbookActivity.this);//保存配置
						Message msg = new Message();
						msg.what = 2;
					    mHandler.sendMessage(msg);
					}
				}).start();
		       
			}
		});
		native_choose =(TextView) findViewById(R.id.native_choose);
		native_choose.setOnClickListener(all_listener);
		
	}
	private OnClickListener all_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The current label text picks the branch: "全选" selects every file, any other text
			// clears the selection.
			if(native_choose.getText().equals("全选")){
	    		copyTobooklist();
				fileBrowser.setAllChecked();
				native_add.setText("导入书架("+booklist.size()+")");
	    		native_choose.setText("取消");
	    	}else{
	    		fileBrowser.setAllUnChecked();
	    		booklist.clear();
	    		native_add.setText("导入书架");
	    		native_choose.setText("全选");
	    		importBar.setVisibility(View.GONE);
	    	}
	    	fileBrowser.viewChange();
		}
	};
	
	/**
	 * 路径下面所有的book路径复制到booklist
	 */
     private void copyTobooklist(){
    	 // Rebuilds the list from scratch so select-all never duplicates entries, and each book
    	 // gets a new id from counter.
    	 booklist.clear();
    	 for(int i=0; i < fileBrowser.inf_getSize(); i++){
    		    YbBook lebook =new YbBook();
 				lebook.setLocalBookfile(fileBrowser.inf_File(i).getPath());
 				lebook.setName(fileBrowser.inf_File(i).getName());
 				lebook.setBookId(YbConfigDao.counter(this));
    			booklist.add(lebook);    		
    	}
     }
     
     /**
      * Linear scan returning the index of the first entry whose name and path both match, or -1;
      * with entries [a, b], searching b returns 1.
      */
     public int search(String filename, String path){
			int num = -1;
			if(booklist.size()!=0){
				for(int i=0; i <booklist.size(); i++){
		        	if(booklist.get(i).getName().equals(filename)&&booklist.get(i).getLocalBookfile().equals(path)){
		        		num=i;
		        		return num;
		        	}
		         } 
			}
			return num;
		}
	
	/**
	 * 从booklist添加到书架
	 */
	class AddThread extends Thread{
		public void run(){
			// Files whose path is already on the shelf are skipped, so importing the same file
			// again adds nothing.
			for(int i=0; i<booklist.size(); i++){
				if(!YbReaderData.getInstance().shelfData.ExistBook(booklist.get(i).getLocalBookfile()))
				YbReaderData.getInstance().shelfData.addBook(booklist.get(i));
			}
		super.run();
		}
	}

	class SearchThread extends Thread {
		/**
		 * Checked at the start of run and in sendmessage; setStopState clears it.
		 */
		private boolean isRun = true;

		public SearchThread() {
			isRun = true;
		}
		public void setStopState() {
			isRun = false;
		}
		public void sendmessage() {
			if (!isRun)
				return;
			// 搜索结束后提示
			fileBrowser.inf_clearlist();
		    Message msg = new Message();
		    msg.obj = fileBrowser.setfileList(filelist);
		    mHandler.sendMessage(msg);
		}

		@Override
		public void run() {
			if (isRun) {
				// Cleared before each scan so repeated searches do not pile up results.
				filelist.clear();
				File path = new File(mPath);
				File[] files = path.listFiles();
				// getFileName is false only when the top-level listing is null; then no message is
				// sent and the progress dialog stays open until its cancel button is pressed.
				if (getFileName(files)&&isRun) {
					fileBrowser.inf_clearlist();
					Message msg = new Message();
				    msg.obj = fileBrowser.setfileList(filelist);
				    mHandler.sendMessage(msg);
				}
			}
		}
	}
	
	/**
	 * Depth-first walk that appends matching files to filelist; results from subdirectories are
	 * ignored, so only the top-level listing decides the return value.
	 */
	private boolean getFileName(File[] files) {
		boolean done = false;
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					getFileName(file.listFiles());
				} else {
					String fileName = file.getName();
					if (BookFormat(fileName)) {
						 filelist.add(file);
					}
				}
			}
			done = true;
		}
		return done;
	}
	public boolean BookFormat(String fileName){
		// Case-sensitive suffix test: "book.txt" matches, "book.TXT" does not.
		return (fileName.endsWith(".txt") || fileName.endsWith(".epub"));
	}

	public void setOnFileBrowserListener(YbOnFileBrowserListener listener) {
	}
	
	/**
	 * Loading dialog with a spinning image; its cancel button only dismisses the dialog and leaves
	 * the search thread running.
	 */
	class ProgresssDialogUtil extends ProgressDialog {
    	public ProgresssDialogUtil(Context context) {
    		super(context, R.style.loading_dialog2);
    	}
    	@Override
    	protected void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
    			setContentView(R.layout.yb_progress_diaog);
    		ImageView imageView = (ImageView) findViewById(R.id.pro_img);
    		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(YbSearchLocalbookActivity.this, R.anim.yb_loading_animation);
    		imageView.startAnimation(hyperspaceJumpAnimation);

    		findViewById(R.id.pro_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (progresssDialogUtil != null)
					progresssDialogUtil.dismiss();			
				}
			});
    	}
	}
	
	
	/**
	 * Lifecycle calls are forwarded to the analytics agent so it can track sessions.
	 */
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Paired with onPause so each resume is matched by a pause report.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
