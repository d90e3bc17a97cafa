/*
 * Inflates the reading-style panel into this layout and passes clicks on its two size buttons and
 * four background swatches, by view id, to one registered listener. bigSize and smallSize change
 * the text size held by SlidingsActivity.self.pagefactory, clear and re-parse the book, and move
 * to the page at the same fraction of the book. They then show the new size in sizeView and redraw
 * through setPagerModel. Both need SlidingsActivity.self and its pagefactory to be set, and a
 * constructor to have run so that sizeView exists.
 */
package com.renrevel.textreader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrevel.textreader.R;
import com.renrevel.textreader.activity.SlidingsActivity;

import java.io.UnsupportedEncodingException;

public class ReadStyleMenu extends RelativeLayout {
	public ImageView read_style_bg1, read_style_bg2, read_style_bg3,
			read_style_bg4;
	public Button small_size, big_size;
	public TextView sizeView;
	private ViewGroup styleGroup;
	/**
	 * Stays null until setOnReadStyleMenuListener is called, and clicks made before then are
	 * dropped.
	 */
	private OnReadStyleMenuListener onReadStyleMenuListener = null;

	public ReadStyleMenu(Context context) {
		super(context);
		iniReadStyleMenu(context);
	}

	public ReadStyleMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		iniReadStyleMenu(context);
	}

	/**
	 * Both constructors call this. inflate with a non-null root attaches the layout and returns
	 * that root, so styleGroup is this view itself.
	 */
	public void iniReadStyleMenu(Context context) {
		styleGroup = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.menu_read_style, this);
		big_size = (Button) styleGroup.findViewById(R.id.big_size);
		small_size = (Button) styleGroup.findViewById(R.id.small_size);
		sizeView = (TextView) styleGroup.findViewById(R.id.text_size);
		read_style_bg1 = (ImageView) styleGroup.findViewById(R.id.read_style_bg1);
		read_style_bg2 = (ImageView) styleGroup.findViewById(R.id.read_style_bg2);
		read_style_bg3 = (ImageView) styleGroup.findViewById(R.id.read_style_bg3);
		read_style_bg4 = (ImageView) styleGroup.findViewById(R.id.read_style_bg4);

		// One listener serves all six views, and the receiver tells them apart only by v.getId(),
		// so their ids in menu_read_style must differ.
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onReadStyleMenuListener != null) {
					onReadStyleMenuListener.onButtonStyleClick(v.getId());
				}
			}
		};
	
		/**
		 * 放大
		 * */
		big_size.setOnClickListener(listener);
		/**
		 * 缩小
		 * */
		small_size.setOnClickListener(listener);
		read_style_bg1.setOnClickListener(listener);
		read_style_bg2.setOnClickListener(listener);
		read_style_bg3.setOnClickListener(listener);
		read_style_bg4.setOnClickListener(listener);
	}

	/**
	 * viewID is the id of the clicked view: big_size, small_size or one of read_style_bg1 to
	 * read_style_bg4.
	 */
	public interface OnReadStyleMenuListener {
		void onButtonStyleClick(int viewID);

	}

	public void setOnReadStyleMenuListener(
			OnReadStyleMenuListener onReadStyleMenuListener) {
		this.onReadStyleMenuListener = onReadStyleMenuListener;
	}

	/**
	 * 修改textview字号
	 * */
	public void bigSize() {
		// Grows by one per call up to 80. At 80 the whole call does nothing, including the label
		// and the redraw.
		int size = SlidingsActivity.self.pagefactory.getTextSize();
		if (size < 80) {
			size = size + 1;
			//修改字号
			SlidingsActivity.self.pagefactory.setTextSize(size);
			//记录字号改变前的百分比
			int curPage = SlidingsActivity.self.pagefactory.bookModel
					.getCurPageIndex() + 1;
			int oldPageCount = SlidingsActivity.self.pagefactory.bookModel
					.getPageCount();
			// The fraction uses the 1-based current page, so page index 4 of 20 pages gives 5 / 20
			// = 0.25.
			float f = (float) curPage / oldPageCount;
			SlidingsActivity.self.pagefactory.setTextSize(size);
			try {
				// The model is emptied and rebuilt so the page count reflects the new size. An
				// encoding failure is only printed.
				SlidingsActivity.self.pagefactory.bookModel.clearAll();
				SlidingsActivity.self.pagefactory.parseBook();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			//修改字号改变后的百分比
			int Page = (int) (SlidingsActivity.self.pagefactory.bookModel
					.getPageCount() * f);
			if (Page == 0) {
				SlidingsActivity.self.pagefactory.bookModel.setCurPage(0);
			} else {
				SlidingsActivity.self.pagefactory.bookModel.setCurPage(Page - 1);
			}
			// The label reads the size back from pagefactory rather than using the local value.
			sizeView
					.setText(""
							+ SlidingsActivity.self.pagefactory.getTextSize());
			//界面重新渲染
			SlidingsActivity.self.setPagerModel();
		}
	}

	/**
	 * Mirrors bigSize with a lower bound: the size shrinks by one per call, and at 1 nothing
	 * happens.
	 */
	public void smallSize() {
		int size = SlidingsActivity.self.pagefactory.getTextSize();
		if (size > 1) {
			size = size - 1;
			SlidingsActivity.self.pagefactory.setTextSize(size);
			int curPage = SlidingsActivity.self.pagefactory.bookModel
					.getCurPageIndex() + 1;
			int oldPageCount = SlidingsActivity.self.pagefactory.bookModel
					.getPageCount();
			float f = (float) curPage / oldPageCount;
			SlidingsActivity.self.pagefactory.setTextSize(size);
			try {
				SlidingsActivity.self.pagefactory.bookModel.clearAll();
				SlidingsActivity.self.pagefactory.parseBook();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			int Page = (int) (SlidingsActivity.self.pagefactory.bookModel
					.getPageCount() * f);
			if (Page == 0) {
				SlidingsActivity.self.pagefactory.bookModel.setCurPage(0);
			} else {
				SlidingsActivity.self.pagefactory.bookModel.setCurPage(Page - 1);
			}
			sizeView
					.setText(""
							+ SlidingsActivity.self.pagefactory.getTextSize());
			SlidingsActivity.self.setPagerModel();
		}
	}

}
