/*
 * Lists a book's chapters, each row showing the chapter name and a free or VIP label, and opens a
 * chapter when its name is tapped. The row for the chapter at the reading book's charIndex is
 * drawn in red, and the rest are drawn dark. A tap records the chapter on the reading book, resets
 * and stores its progress, and then either opens the chapter directly or starts the purchase flow.
 * The reading book and the chapter list come from static fields on YbShelfData and YbBookData, not
 * from this adapter's own list.
 */
package com.dormezo.reader.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormezo.reader.bean.YbBook;
import com.dormezo.reader.bean.YbBookChapter;
import com.dormezo.reader.data.YbBookData;
import com.dormezo.reader.data.YbChapterData;
import com.dormezo.reader.data.YbReaderData;
import com.dormezo.reader.data.YbShelfData;
import com.dormezo.reader.main.YbBookChapterActvity;
import com.dormezo.reader.util.YbFileUtils;
import com.dormezo.reader.view.CustomProgressDialog;
import com.dormezo.reader.yueshu.R;
import com.dormezo.util.Helper;

import java.util.ArrayList;
import java.util.List;

/**
 * 章节列表
 */
public class YbBookChapterAdapter extends BaseAdapter {
	/**
	 * Static, so one dialog reference is shared by every instance.
	 */
	public static CustomProgressDialog mDownloadDialog;
	/**
	 * Replaced by the constructor's argument; a null list makes getCount return 0.
	 */
	private List<YbBookChapter> list = new ArrayList<YbBookChapter>();
	/**
	 * The chapter last tapped, and its position in curChapterIndex; both are set only by the click
	 * listener.
	 */
	public YbBookChapter bookChapter;
	public int curChapterIndex = 0; // 当前章节
	private YbBook curBook;

	private Activity context;

	public YbBookChapterAdapter(List<YbBookChapter> list, Activity context) {
		this.list = list;
		this.context = context;

	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		View layout;
		if (view == null) {
			layout = LayoutInflater
					.from(context.getApplicationContext())
					.inflate(R.layout.yb_fragment_chapterlist, null);
		} else {
			layout = view;
		}
		if (layout != null) {
			final TextView booktext = ((TextView) layout
					.findViewById(R.id.chapter_bookname));
			YbBookChapter item = this.list.get(position);
			booktext.setText(item.chapterName);
			TextView free_text = (TextView) layout
					.findViewById(R.id.free_textView);
			if (item.isFree == 0) {
				free_text.setText("免费");
				free_text.setTextColor(context.getResources().getColor(
						R.color.text_gray));
			} else {
				free_text.setText("VIP");
				free_text.setTextColor(context.getResources().getColor(
						R.color.light_red));
			}
			if (YbReaderData.getInstance().shelfData.getLastBook() != null) {
				YbBook book = YbShelfData.readingBook;
				if (book != null) {
					// The row is highlighted only when charIndex is at least 1. The chapter looked
					// up is bchapterList at charIndex itself, and that chapter is compared by
					// equals with this row's chapter.
					if (book.getCharIndex() - 1 >= 0) {
						YbBookChapter chapter = YbBookData.bchapterList
								.get(book.getCharIndex());
						if (list.get(position).equals(chapter)) {
							booktext.setTextColor(context.getResources()
									.getColor(R.color.light_red));

						} else {
							booktext.setTextColor(context.getResources()
									.getColor(R.color.dark));
						}

					}

				}

			}

			booktext.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// While the page popup is showing, a tap only dismisses it and no chapter is
					// opened.
					if (YbBookChapterActvity.pageWindow != null && YbBookChapterActvity.pageWindow.isShowing()) {
						YbBookChapterActvity.pageWindow.dismiss();
					} else {
						curChapterIndex = position;
						bookChapter = list.get(position);
						curBook = YbShelfData.readingBook;
						if (bookChapter == null || curBook == null) {
							Helper.toast(context, "请稍后重试！");
						} else {
							// charIndex is chapterNum minus 1; for chapter number 5 it becomes 4.
							curBook.charIndex = bookChapter.getChapterNum() - 1;
							booktext.setTextColor(context.getResources().getColor(
									R.color.light_red));
							YbFileUtils.getNetWork(context); // 网络状态
							// The controller is built with the same zero-based index that was just
							// stored in charIndex.
							YbChapterData chapterController = new YbChapterData(
									YbBookData.bchapterList, bookChapter
											.getChapterNum() - 1, curBook);
							// 章节信息入库
							bookChapter.setProgress("0.00");
							// The chapter's progress is reset to "0.00" and saved before the
							// chapter is opened or offered for purchase.
							YbReaderData.getInstance().shelfData.chapterDao
									.updateChapter(bookChapter);

							// isFree of 0 means free. Any other value starts the purchase check
							// instead of opening the chapter.
							if (bookChapter.isFree != 0) { // 收费章节，则弹出popwindow询问是否购买;免费章节直接阅读
								chapterController.isBuyChapter(context,
										curBook, bookChapter);
							} else {
								YbReaderData.getInstance().chapterData.openChapter(context,
										curBook,YbBookData.bchapterList);
							}
						}
					}
				}
			});
		}
		return layout;
	}

}
