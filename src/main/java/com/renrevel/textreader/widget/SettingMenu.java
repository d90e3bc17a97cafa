/*
 * Builds the reader's main settings menu by inflating menu into this layout and appending
 * menu_bottom. Clicks on its text views and back image go to an OnSettingMenuListener by view id,
 * and progress-bar events go to an OnSeekBarChangeListener by seek-bar id. Day/night switching and
 * font colour act on state shared through SlidingsActivity.self (bg, flbg, textColor, layout_bg
 * and its editor ed). They write that state to preferences and redraw via setPagerModel. The
 * sun/moon icon id is kept under "img" in this view's own "setting" preferences, so the
 * constructor can restore it.
 */
package com.renrevel.textreader.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renrevel.textreader.R;
import com.renrevel.textreader.activity.SlidingsActivity;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingMenu extends RelativeLayout {

	public TextView tv_cataLog, tv_sun_moon, tv_bright, preChapter, nextChapter;
	public TextView tv_textFont_color, tv_bg;
	SeekBar seek;
	public TextView readProgress_tv,tv_chapterName;
	public SeekBar readProgress_seekbar;
	public ImageView  img_back;
	ViewGroup settingMenu;
	/**
	 * Drawable resource id of the sun/moon icon. It is read from "img" and defaults to the
	 * moon/day icon.
	 */
	public int img;
	View bottom;
	LinearLayout jumpLayout, txtFontLayout;
	SharedPreferences spref;
	SharedPreferences.Editor ed;
	OnClickListener listener;
	boolean isMenuShown = false;
	private OnSettingMenuListener onSettingMenuListener = null;
	/**
	 * Set only by setOnSeekBarChangeListener. It receives just the id of the seek bar that
	 * changed.
	 */
	private OnSeekBarChangeListener onseekbarchange = null;
	Context mContext;

	public SettingMenu(Context context) {
		super(context);
		mContext = context;
		iniSettiongMenu(context);
	}

	public SettingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		iniSettiongMenu(context);
	}

	@SuppressLint("NewApi")
	private void iniSettiongMenu(Context context) {
		spref = mContext.getSharedPreferences("setting",Context.MODE_PRIVATE);
		ed = spref.edit();
		settingMenu = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.menu, this);
		// The cast needs the constructing context to be an Activity.
		DisplayMetrics dm=new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

		/**
		 * 设置bottom
		 * */
		bottom = (View)LayoutInflater.from(context).inflate(
				R.layout.menu_bottom, settingMenu,false);
		// menu_bottom was inflated without attaching, so it joins the hierarchy only here, before
		// its views are looked up through settingMenu.
		settingMenu.addView(bottom);
		
		tv_sun_moon = (TextView) settingMenu.findViewById(R.id.txtplugin_sun_moon);
		tv_textFont_color = (TextView) settingMenu.findViewById(R.id.txtplugin_txtfont);
		tv_cataLog = (TextView) settingMenu.findViewById(R.id.txtplugin_catalog);
		tv_bright = (TextView) settingMenu.findViewById(R.id.txt_bright);
		preChapter = (TextView) settingMenu.findViewById(R.id.txtpluginmenu_prechapter);
		nextChapter = (TextView) settingMenu.findViewById(R.id.txtpluginmenu_nextchapter);
		readProgress_seekbar = (SeekBar) settingMenu.findViewById(R.id.txtplugin_seek_progress);
		tv_chapterName = (TextView) settingMenu.findViewById(R.id.head_texView);
		img_back = (ImageView) settingMenu.findViewById(R.id.head_back);
		// The header shows SlidingsActivity.self.bookName, so the activity must be set before this
		// view is built.
		tv_chapterName.setText(SlidingsActivity.self.bookName);
		
		img = spref.getInt("img", R.drawable.txtreader_menu_moonorday);
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onSettingMenuListener != null) {
					onSettingMenuListener.onButtonClick(v.getId());
				}
			}
		};
	
		//进度条监听器
		SeekBar.OnSeekBarChangeListener seekBarchange = new  SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if(onseekbarchange!=null){
					onseekbarchange.onStopTracking(seekBar.getId());
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if(onseekbarchange!=null){
					onseekbarchange.onStartTrackingTouch(seekBar.getId());
				}
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// progress and fromUser are not passed on. A receiver that needs the position must
				// read it from the SeekBar.
				if(onseekbarchange!=null){
					onseekbarchange.onProgressChanged(seekBar.getId());
				}
			}
		};
		// All click sources share one listener and are told apart by id.
		tv_sun_moon.setOnClickListener(listener);
		tv_cataLog.setOnClickListener(listener);
		tv_sun_moon.setOnClickListener(listener);
		tv_bright.setOnClickListener(listener);
		readProgress_seekbar.setOnSeekBarChangeListener(seekBarchange);
		preChapter.setOnClickListener(listener);
		nextChapter.setOnClickListener(listener);
		tv_textFont_color.setOnClickListener(listener);
		img_back.setOnClickListener(listener);

		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// minimum size first.
		Drawable leftDrawable_sunmoon = getResources().getDrawable(img);
		leftDrawable_sunmoon.setBounds(0, 0,leftDrawable_sunmoon.getMinimumWidth(),leftDrawable_sunmoon.getMinimumHeight());

		// 控制字体的显示位置（左上右下）的图片
		tv_sun_moon.setCompoundDrawables(null, leftDrawable_sunmoon, null,
				null);

	}
	

	public void showBrightBox() {

	}

	/**
	 * Writes the activity's current bg and flbg under "bg" and "flbg" and commits at once. Callers
	 * must assign those fields before calling.
	 */
	public void setBackGroud() {
		SlidingsActivity.self.ed.putInt("bg", SlidingsActivity.self.bg);
		SlidingsActivity.self.ed.putInt("flbg", SlidingsActivity.self.flbg);
		SlidingsActivity.self.ed.commit();
	}

	/**
	 * Switches to the default paper background with black text and the moon/day icon. "isday" is
	 * saved with whatever value the activity already holds, because this method does not change
	 * it. Both editors are committed, and then setFontColor saves the colour and redraws.
	 */
	public void night2day() {
		SlidingsActivity.self.bg = R.drawable.txtreader_bg_defaultpaper;
		SlidingsActivity.self.flbg = R.drawable.txtreader_bg_defaultpaper;
		setBackGroud();
		SlidingsActivity.self.textColor = Color.BLACK;
		SlidingsActivity.self.layout_bg
				.setBackgroundResource(SlidingsActivity.self.flbg);
		Drawable leftDrawable_sunmoon = getResources().getDrawable(R.drawable.txtreader_menu_moonorday);
		leftDrawable_sunmoon.setBounds(0, 0,leftDrawable_sunmoon.getMinimumWidth(),leftDrawable_sunmoon.getMinimumHeight());
		tv_sun_moon.setCompoundDrawables(null, leftDrawable_sunmoon, null,null);
		SlidingsActivity.self.ed.putBoolean("isday",
				SlidingsActivity.self.isday);
		ed.putInt("img", R.drawable.txtreader_menu_moonorday);
		ed.commit();
		SlidingsActivity.self.ed.commit();
		setFontColor();
	}

	/**
	 * Same steps as night2day, but with txtreader_bg_4, an opaque grey-brown text colour (0x93,
	 * 0x8B, 0x88) and the huyan icon, whose id is saved under "img".
	 */
	public void day2night() {
		SlidingsActivity.self.bg = R.drawable.txtreader_bg_4;
		SlidingsActivity.self.flbg = R.drawable.txtreader_bg_4;
		setBackGroud();
		SlidingsActivity.self.textColor = Color.argb(255, 0x93,
				0x8B, 0x88);
		SlidingsActivity.self.layout_bg
				.setBackgroundResource(SlidingsActivity.self.flbg);
		Drawable leftDrawable_sunmoon = getResources().getDrawable(R.drawable.txtreader_huyan);
		leftDrawable_sunmoon.setBounds(0, 0,leftDrawable_sunmoon.getMinimumWidth(),leftDrawable_sunmoon.getMinimumHeight());
		tv_sun_moon.setCompoundDrawables(null, leftDrawable_sunmoon, null,
				null);
		SlidingsActivity.self.ed.putBoolean("isday",
				SlidingsActivity.self.isday);
		ed.putInt("img", R.drawable.txtreader_huyan);
		ed.commit();
		SlidingsActivity.self.ed.commit();
		setFontColor();

	}

	/**
	 * Saves textColor and redraws. It runs last in both switches, so the page is drawn after the
	 * background and colour are both set.
	 */
	public void setFontColor() {
		SlidingsActivity.self.ed
				.putInt("textColor", SlidingsActivity.self.textColor);
		SlidingsActivity.self.ed.commit();
		SlidingsActivity.self.setPagerModel();
	}

	/**
	 * Changes only the visible background. Nothing is saved, and bg and flbg stay as they were.
	 */
	public void changeBackGroundColor(int bg) {
		SlidingsActivity.self.layout_bg.setBackgroundResource(bg);
	}

	public interface OnSettingMenuListener {
		void onButtonClick(int viewID);
	}

	/**
	 * Replaces any earlier listener. Passing null stops click forwarding.
	 */
	public void setonSettingMenuListener(
			OnSettingMenuListener onSettingMenuListener) {
		this.onSettingMenuListener = onSettingMenuListener;

	}
	
	/**
	 * Accepts the activity itself as the receiver, so SlidingsActivity must implement
	 * OnSeekBarChangeListener.
	 */
	public void setOnSeekBarChangeListener(SlidingsActivity slidingsActivity){
		onseekbarchange = slidingsActivity;

	}

}
