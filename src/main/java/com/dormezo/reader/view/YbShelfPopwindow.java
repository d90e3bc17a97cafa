/*
 * Manages the shelf's two popup windows. makePopupWindow builds a small dropdown with two entries.
 * The first switches the shared YbShelfAdapter.isBox_show flag and shows or hides a bottom bar.
 * The second opens the local book search. The bottom bar is created lazily by initPopwindow and
 * offers "delete selected" and a select-all toggle. Deletion runs on a background thread and
 * reports back through the Handler passed in. The context given to the constructor must be an
 * Activity, because the bottom bar is anchored to its decor view.
 */
package com.dormezo.reader.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dormezo.reader.adapter.YbShelfAdapter;
import com.dormezo.reader.bean.YbBook;
import com.dormezo.reader.data.YbReaderData;
import com.dormezo.reader.main.YbSearchLocalbookActivity;
import com.dormezo.reader.yueshu.R;
import com.dormezo.util.DialogUtil;

import java.util.List;

/**
 * 书架里面的下来部分popwindow
 */
public class YbShelfPopwindow {
	
	
	Context context;

	public YbShelfPopwindow(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Builds a new dropdown each time and stores it in the window field, which the click listeners
	 * dismiss. The adapter and handler passed here are handed on to initPopwindow only when the
	 * bottom bar does not exist yet.
	 */
	@SuppressLint("ResourceAsColor") public PopupWindow makePopupWindow(final Context cx,
			final YbShelfAdapter mAdapter,final Handler mHandler) {
		LayoutInflater inflater = LayoutInflater.from(cx);
		View content = inflater.inflate(R.layout.yb_layou_popwindow, null);
		window = new PopupWindow(cx);

		window.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.kvf));
		window.setWidth(LayoutParams.WRAP_CONTENT);
		window.setHeight(LayoutParams.WRAP_CONTENT);
		window.setContentView(content);
		TextView b1 = (TextView) content.findViewById(R.id.pop_tx1);
		TextView b2 = (TextView) content.findViewById(R.id.pop_tx2);
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		b1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				window.dismiss();
				// Flipping this static flag and then notifying the adapter redraws every shelf
				// item with or without its checkbox.
				YbShelfAdapter.isBox_show = !YbShelfAdapter.isBox_show;
				mAdapter.notifyDataSetChanged();
				mAdapter.map.clear();
				// If the bottom bar is visible, this click leaves selection mode and only hides
				// the bar. Otherwise it creates the bar if needed, resets both labels and the
				// checked list so each session starts with nothing selected, and shows the bar.
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				} else {
					if (mPopupWindow == null)
						initPopwindow(mAdapter,mHandler);
					//弹出出来就是全选没有选择
					textView.setText("取消");
					select_No_All.setText("全选");
					mAdapter.filesChecked.clear();
					// The cast requires the constructor's context to be an Activity, otherwise it
					// throws ClassCastException.
					mPopupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
				}

			}
		});
		b2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				window.dismiss();
				 Intent intent  =new Intent(context, YbSearchLocalbookActivity.class);
		         context.startActivity(intent);
			}
		});
		return window;
	}

	public PopupWindow mPopupWindow;
	
	/**
	 * 弹出的周时界面
	 * @param mAdapter
	 * @param mHandler 
	 */
	View layoutpopVindow;
	/**
	 * Inflates the bottom bar and wires its two buttons. Because it runs only once per instance,
	 * the listeners keep the adapter and handler from the first call.
	 */
	public void initPopwindow(final YbShelfAdapter mAdapter,final Handler mHandler) {

		layoutpopVindow = LayoutInflater.from(context).inflate(R.layout.yb_popwindow_shelf, null);
		mPopupWindow = new PopupWindow(layoutpopVindow,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(null);
		textView = (TextView) layoutpopVindow.findViewById(R.id.textview_del);
		//删除选中的vindatas
		textView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				final List<YbBook> list = mAdapter.getFilesChecked();
				// The confirmation dialog appears only when something is checked. The code after
				// this block runs either way, so an empty selection simply leaves selection mode.
				if(list.size()>0){
					YbCustomDialog.Builder customBuilder = new YbCustomDialog.Builder(
							context);
					customBuilder
							.setTitle("温馨提示")
							.setMessage("确定删除所选的" + list.size()+ "项吗？")
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();								
										}
							}).setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
											// 显示删除正在删除请稍后			
											deleteDialog=DialogUtil.showWaitDialog(context,
													"正在删除请稍后。。。");
											// Deletion and reloading run off the UI thread. The
											// shelf data is reloaded after every single deletion,
											// not just once at the end.
											new Thread(){
												public void run() {
													super.run();
													for(int i =0;i <list.size();i++){
														YbReaderData.getInstance().shelfData.delBook(list.get(i));
														YbReaderData.getInstance().shelfData.loadData();
													}
													// Message 3 is sent after the loop ends. The handler
													// gets no information about individual deletions.
													mHandler.sendEmptyMessage(3);
												};
											}.start();
									}
					});
					YbCustomDialog dialog = customBuilder.create();
					dialog.show();
				}
				// Leaves selection mode right away, before the confirmed deletion has run, so the
				// adapter redraws without checkboxes while the thread may still be working.
				YbShelfAdapter.isBox_show = !YbShelfAdapter.isBox_show;
				mAdapter.notifyDataSetChanged();
				mPopupWindow.dismiss();		
				
			}
		});
		// //点击全选状态
		select_No_All = (TextView) layoutpopVindow.findViewById(R.id.textview_all);
		select_No_All.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The toggle does nothing when getBookCount() returns exactly 1. The label text
				// itself records which state the toggle is in.
				if(YbReaderData.getInstance().shelfData.getBookCount()-1 != 0){
					if(select_No_All.getText().equals("全选")){
						select_No_All.setText("取消选择");
						mAdapter.selectAll();
					}else{
						select_No_All.setText("全选");
						mAdapter.selectNothing();
						
					}
				}
			}
		});
	}
	public Dialog deleteDialog;
	public TextView textView;
	public TextView select_No_All;
    public PopupWindow window;
}
