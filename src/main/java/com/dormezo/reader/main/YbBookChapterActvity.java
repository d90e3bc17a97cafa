/*
 * Shows a book's chapter list fifteen entries per page, with next and previous buttons and a wheel
 * picker to jump to any page. The zero-based page field drives everything: each page change
 * updates the "n/total" button text and builds a fresh adapter from getList, which slices
 * YbBookData.bchapterList, while the page count comes from the size of YbChapterData.cchapterList.
 * The starting page is taken from the reading book's character index, and the static self
 * reference exposes the running instance to other code.
 */
package com.dormezo.reader.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormezo.reader.adapter.NumericWheelAdapter;
import com.dormezo.reader.adapter.YbBookChapterAdapter;
import com.dormezo.reader.bean.YbBookChapter;
import com.dormezo.reader.data.YbBookData;
import com.dormezo.reader.data.YbChapterData;
import com.dormezo.reader.data.YbShelfData;
import com.dormezo.reader.view.MyAlertView.Builder;
import com.dormezo.reader.view.WheelView;
import com.dormezo.reader.yueshu.R;
import com.dormezo.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class YbBookChapterActvity extends Activity{
	
	/**
	 * Set in onCreate to the current instance.
	 */
	public  static YbBookChapterActvity self;
	View pageView;
	public  static PopupWindow pageWindow;
	public  static PopupWindow mPopupWindow;
	public ListView pagListView;
	YbBookChapterAdapter chapterAdapter;
	ListView mylistView;
	public int curChapterIndex = 0;
	ProgressBar mProgress;
	public   static Dialog mDownloadDialog;
	public YbBookChapter bookChapter;
	YbBookChapter loadChapter;
	TextView textView;
	private TextView bookName;
	TextView select_No_All;
	View layoutpopVindow;
	private Button currBtn;
	String name;
	private int index;
	int page = 0;//当前页
	int totalpage = 0;//总页数
	/**
	 * Reused by getList: cleared and refilled on every page change, so it holds only the current
	 * page's chapters.
	 */
	List<YbBookChapter> chList = new ArrayList<YbBookChapter>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yb_chapter);
		self = this;
		name = this.getIntent().getStringExtra("bookname");
		
		// With no reading book, page stays 0. Example: charIndex 37 gives page 37/15 = 2, listing
		// entries 30 to 44.
		if(YbShelfData.readingBook!=null){
			index = YbShelfData.readingBook.getCharIndex();
			page = index /15;
		}
		
		mylistView = (ListView)findViewById(R.id.listview_chapter);
		chapterAdapter = new YbBookChapterAdapter(getList(),YbBookChapterActvity.this);
		mylistView.setAdapter( chapterAdapter );
		chapterAdapter.notifyDataSetChanged();

		// Ceiling division: 31 chapters give 31/15 = 2 plus 1 for the remainder, so 3 pages, and
		// the button shows "1/3" on the first page.
		totalpage = YbChapterData.cchapterList.size() / 15;
		if( YbChapterData.cchapterList.size()%15 !=0 ){
			totalpage += 1 ;
		}
		
		bookName = (TextView)findViewById(R.id.chapterTextView);
		bookName.setText(name);
		
		findViewById(R.id.chapter_back).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		//下一页
		findViewById(R.id.nextPage).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Stops at totalpage-1 because page is zero-based; past that a toast is shown
				// instead.
				if( page < totalpage-1){
					page++;
					currBtn.setText((page+1)+"/"+totalpage);
					chapterAdapter = new YbBookChapterAdapter(getList(),YbBookChapterActvity.this);
					mylistView.setAdapter( chapterAdapter );
					chapterAdapter.notifyDataSetChanged();
				}else{
					Helper.toast(YbBookChapterActvity.this, "已经是最后一页了");
				}
			}
		});
		//上一页
		findViewById(R.id.prePage).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if( page > 0){
					page--;
					currBtn.setText((page+1)+"/"+totalpage);
					chapterAdapter = new YbBookChapterAdapter(getList(),YbBookChapterActvity.this);
					mylistView.setAdapter( chapterAdapter );
					chapterAdapter.notifyDataSetChanged();
				}else{
					Helper.toast(YbBookChapterActvity.this, "已经是第一页了");
				}
			}
		});
		
		// Assigned after the click listeners are registered but before any click can run them, so
		// they always find it set.
		currBtn = (Button) findViewById(R.id.currPage);
		currBtn.setText((page+1)+"/"+totalpage);
		currBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showPagePicker();
			}
		});
	}

	/**
	 * Copies indexes from page*15 up to but excluding page*15+15, clipped to the list size; with
	 * 40 chapters, page 2 yields entries 30 to 39.
	 */
	public List<YbBookChapter> getList(){
		chList.clear();
		for(int i = page * 15 ; i < YbBookData.bchapterList.size() && i< (page * 15 + 15); i++){
			chList.add(YbBookData.bchapterList.get(i));
		}
		return chList;
	}
	View pickerView;
	private void showPagePicker() {  
		
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        pickerView = inflater.inflate(R.layout.setting_birthday, null);  
        final WheelView pageWheel = (WheelView) pickerView.findViewById(R.id.year); 
        // The wheel shows 1..totalpage but its positions start at 0, so position page shows page+1
        // and the chosen position can be stored as page without conversion; cyclic lets it wrap
        // from the last page to the first.
        pageWheel.setAdapter(new NumericWheelAdapter(1, totalpage));
        pageWheel.setCyclic(true);
        pageWheel.setCurrentItem(page);
        pageWheel.TEXT_SIZE = 50;
        
        Dialog dialog = onCreateDialog("选择目录页数", null, pickerView);
        dialog.show();
    }  

	public Dialog onCreateDialog(String title,String body,View view) {
		Builder customBuilder = new Builder(this);
		customBuilder.setTitle(title).setMessage(body).setContentView(view)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						page = ((WheelView) pickerView.findViewById(R.id.year)).getCurrentItem();
						currBtn.setText((page+1)+"/"+totalpage);
	                    chapterAdapter = new YbBookChapterAdapter(getList(),YbBookChapterActvity.this);
						mylistView.setAdapter( chapterAdapter );
						chapterAdapter.notifyDataSetChanged();
						dialog.dismiss();
					}
				}).setPositiveButton("取消", new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
		Dialog dialog = customBuilder.create();
		LayoutParams lps = dialog.getWindow().getAttributes();
		// Fixed width of 650 pixels, with the height fitted to the content.
		lps.width = 650;
		lps.height = LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lps);
		return dialog;
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press closes pageWindow if it is showing and consumes the event; otherwise
		// default handling runs, which finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if( pageWindow != null && pageWindow.isShowing() ){
				pageWindow.dismiss();	
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
