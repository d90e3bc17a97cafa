/*
 * A plain RelativeLayout that inflates the txt layout into itself only when iniTextMenu is called.
 * Neither constructor does this, so the view stays empty until then.
 */
package com.renrevel.textreader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renrevel.textreader.R;

public class TxtMenu extends RelativeLayout {

	private ViewGroup txtGroup;
	private Context mContext;

	public TxtMenu(Context context) {
		super(context);
		mContext = context;
	}

	public TxtMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public void iniTextMenu() {
		txtGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(
				R.layout.txt, this);
	}
}
