/*
 * Full-screen reading activity that turns pages with a page-curl widget. onCreate builds the
 * window, two screen-sized page bitmaps and the shared page factory, then opens the file from the
 * intent and draws the first page. On each touch-down the factory draws the current page, steps
 * back or forward by drag direction, draws that page into the second bitmap and hands both to the
 * widget.
 */
package com.renrevel.textreader.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renrevel.lereader.LeReadProgress;
import com.renrevel.textreader.R;
import com.renrevel.textreader.tool.BookPageFactory_turn;
import com.renrevel.textreader.tool.Config;
import com.renrevel.textreader.widget.PageWidget;
import com.renrevel.textreader.widget.SettingMenu;

import java.io.File;
import java.io.IOException;

/**
 * 书本阅读页面,翻页方式Activity
 * 
 * 
 */

public class PageTurnActivity extends Activity {

	// #---------------------------------UI---------------------------#//
	TextView head_texView;
	SeekBar readBar;
	Bitmap mCurPageBitmap;// 当前页的Bitmap
	Canvas mCurPageCanvas;
	Bitmap mNextPageBitmap;
	Canvas mNextPageCanvas;
	/**
	 * Static, so other classes can reach it; it is replaced each time iniConfigMsg runs.
	 */
	public static BookPageFactory_turn pagefactory;// 页面绘制工厂
	private PageWidget mPageWidget;
	public SettingMenu mMenu;

	// #---------------------------------内容---------------------------#//
	File readFile;
	LeReadProgress readProgress;
	public String bookName;
	SharedPreferences pre;
	SharedPreferences.Editor ed;
	// #-------------------------------Others----------------------------------#//

	public int screenHeight;// 屏幕高度
	public int screenWidth;// 屏幕宽度

	/**
	 * 活动生命周期方法
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the extras are used, since it creates pagefactory and mCurPageCanvas
		// needed below.
		iniConfigMsg();
		// 获取傳遞進來的信息
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		readFile = (File) bundle.get("file");
		readProgress = (LeReadProgress) bundle.get("readProgress");
		bookName = bundle.getString("bookName");
		try {
			// On IOException the stack trace is printed and the activity stays open.
			pagefactory.openbook(readFile);
			pagefactory.onDraw(mCurPageCanvas);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化设置
	 */
	private void iniConfigMsg() {
		// 隐藏标题栏和状态栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Config.adjustConfig(this);

		/**
		 * 动态获取屏幕大小
		 */
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		/**
		 * 状态设置
		 */
		mPageWidget = new PageWidget(this, screenWidth, screenHeight);
		setContentView(mPageWidget);

		// Both page bitmaps match the screen in pixels at 4 bytes each, so 1080x1920 takes about
		// 8.3 million bytes per bitmap.
		mCurPageBitmap = Bitmap.createBitmap(screenWidth, screenHeight,
				Bitmap.Config.ARGB_8888);
		mNextPageBitmap = Bitmap.createBitmap(screenWidth, screenHeight,
				Bitmap.Config.ARGB_8888);

		mCurPageCanvas = new Canvas(mCurPageBitmap);
		mNextPageCanvas = new Canvas(mNextPageBitmap);

		mPageWidget.setBitmaps(mCurPageBitmap, mCurPageBitmap);
		pagefactory = new BookPageFactory_turn(screenWidth, screenHeight);
		pagefactory.setBgBitmap(BitmapFactory.decodeResource(this.getResources(),
				R.drawable.txtreader_bg_2));

		/**
		 * 翻页效果
		 */
		mPageWidget.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v == mPageWidget) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mPageWidget.abortAnimation();
						mPageWidget.calcCornerXY(event.getX(), event.getY());

						// Redraws the page still shown before the factory moves, so the current
						// bitmap holds the page being turned away from.
						pagefactory.onDraw(mCurPageCanvas);
						if (mPageWidget.dragToRight()) {

							try {
								pagefactory.prePage();
							} catch (IOException e) {
								e.printStackTrace();
							}
							// At the book's start the event is not consumed, so no turn happens.
							if (pagefactory.isfirstPage())
								return false;
							pagefactory.onDraw(mNextPageCanvas);
						} else {

							try {
								pagefactory.nextPage();
							} catch (IOException e) {
								e.printStackTrace();
							}
							// Same at the last page when going forward.
							if (pagefactory.islastPage())
								return false;
							pagefactory.onDraw(mNextPageCanvas);
						}
						// Hands the old page and the newly drawn page to the widget for the turn.
						mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
						
					}
					// Move and up events go straight to the widget; its return value decides
					// whether the gesture keeps being delivered.
					return mPageWidget.doTouchEvent(event);
				}
				return false;
			}

		});
	}

}
