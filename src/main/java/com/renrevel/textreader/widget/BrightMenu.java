/*
 * Inflates its layout into itself and sets up the seek bar. The seek bar's three callbacks are
 * forwarded as ids to one optional listener; events that arrive before a listener is set are
 * dropped.
 */
package com.renrevel.textreader.widget;

import android.content.Context;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.renrevel.textreader.R;

/**
 * 亮度栏：一个0..255的亮度滚动条，滚动事件按滚动条id转给OnSeekBarChangeListener。
 */
public class BrightMenu extends RelativeLayout {
	public SeekBar brightSeekBar;
	private OnSeekBarChangeListener onseekbarchange = null;

	public BrightMenu(Context context) {
		super(context);
		iniBrightMenu(context);
	}

	public BrightMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		iniBrightMenu(context);
	}

	private void iniBrightMenu(Context context) {
		// Passing this as the root attaches the inflated views, so the returned group is this
		// layout.
		ViewGroup brightGroup = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.menu_bright, this);
		brightSeekBar = (SeekBar) brightGroup.findViewById(R.id.brightplugin_seek_progress);
		// Matches the 0..255 range BrightnessTools expects.
		brightSeekBar.setMax(255);
		// 初始位置取系统亮度
		brightSeekBar.setProgress(Settings.System.getInt(context.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, 125));
		brightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (onseekbarchange != null) {
					onseekbarchange.onStopTracking(seekBar.getId());
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (onseekbarchange != null) {
					onseekbarchange.onStartTrackingTouch(seekBar.getId());
				}
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (onseekbarchange != null) {
					// Fires for user and programmatic changes alike, since fromUser is not
					// checked.
					onseekbarchange.onProgressChanged(seekBar.getId());
				}
			}
		});
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		onseekbarchange = listener;
	}
}
