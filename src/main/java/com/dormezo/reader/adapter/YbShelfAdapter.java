package com.dormezo.reader.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormezo.reader.Interface.YbBookSupplyerId;
import com.dormezo.reader.Interface.YbCheckBoxInterface;
import com.dormezo.reader.bean.YbBook;
import com.dormezo.reader.data.YbReaderData;
import com.dormezo.reader.util.YbImageDownLoader;
import com.dormezo.reader.yueshu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the bookshelf books from shelfData, with the last position kept for an add-book slot. In
 * edit mode, set through the static isBox_show, each book row shows a checkbox. The checked state
 * is kept by position in map, and the checked books are kept in filesChecked. onClick, selectAll
 * and selectNothing change both together, then pass the checked count to the YbCheckBoxInterface
 * listener. Covers are taken from the downloader's cache, loaded asynchronously for one supplier,
 * or replaced by a default image.
 */
public class YbShelfAdapter extends BaseAdapter implements View.OnClickListener {
	Handler mHandler;
	Context context;
	 /**
	  * Overwritten on every getView with the row just bound.
	  */
	 ImageView imgView;
	private YbImageDownLoader mImagedownLoader;

	/**
	 * Checked state by position; a position with no entry reads as false.
	 */
	public SparseBooleanArray map = new SparseBooleanArray();
	public List<YbBook> filesChecked = new ArrayList<YbBook>();

	public YbCheckBoxInterface listener;

	/**
	 * Static, so edit mode applies to every shelf adapter at once.
	 */
	public static boolean isBox_show = false; // 编辑标示
	public YbShelfAdapter(YbCheckBoxInterface listener, Context context,
			Handler mHandler) {
		this.listener = listener;
		this.context = context;
		this.mHandler = mHandler;
	}

	public List<YbBook> getFilesChecked() {
		return filesChecked;
	}

	public void setFilesChecked(List<YbBook> filesChecked) {
		this.filesChecked = filesChecked;
		// The map is reset for every position, the add slot included, only when a non-null list is
		// given. The list passed in is kept as it is.
		map.clear(); // 所有状态设为未勾选
		int size = YbReaderData.getInstance().shelfData.getBookCount();
		if (filesChecked != null) {
			for (int i = 0; i < size; i++) {
				map.put(i, false);
			}
		}
	}

	@Override
	public int getCount() {
		return YbReaderData.getInstance().shelfData.getBookCount();
	}

	@Override
	public Object getItem(int position) {
		return YbReaderData.getInstance().shelfData.getBook(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "NewApi", "ResourceAsColor" })
	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		View layout;
		if (view == null) {
			layout = LayoutInflater.from(context.getApplicationContext())
					.inflate(R.layout.yb_bookshelf_list_item, null);
		} else {
			layout = view;
		}
		CheckBox box = (CheckBox) layout.findViewById(R.id.item_checkBox);
		final ImageView jiaobiao_view = (ImageView) layout
				.findViewById(R.id.yuebook_item_jiaobiao);

		// The checkbox shows only in edit mode and when the shelf holds a book besides the add
		// slot. A count of 1, the add slot alone, gives 0 > 0 and hides it.
		if (isBox_show && YbReaderData.getInstance().shelfData
				.getBookCount() - 1 > 0) {
			box.setVisibility(View.VISIBLE);
			jiaobiao_view.setVisibility(View.VISIBLE);
			box.setOnClickListener(this);
			// The position is stored so onClick can find which book was toggled.
			box.setTag(position);
			box.setChecked(map.get(position));
		} else {
			box.setVisibility(View.GONE);
		}

		imgView = (ImageView) layout.findViewById(R.id.book_iv);
		TextView txtView = (TextView) layout.findViewById(R.id.book_name);
		TextView progross = (TextView) layout
				.findViewById(R.id.book_progress);
		// The last position is the add slot. With a count of 4, positions 0 to 2 are books and 3
		// shows the add image with no text or badge.
		if (position >= YbReaderData.getInstance().shelfData.getBookCount() - 1) {
			imgView.setImageResource(R.drawable.yb_addbook_default);
			txtView.setText("");
			progross.setText("");
    		jiaobiao_view.setVisibility(View.GONE);
		} else {
			YbBook book = YbReaderData.getInstance().shelfData
					.getBook(position);
			// An isEnd of 0 picks the lianzai badge, and any other value picks jiao.
			if (book.isEnd == 0) {
				jiaobiao_view.setBackground(context.getResources()
						.getDrawable(R.drawable.lianzai));
			} else {
				jiaobiao_view.setBackground(context.getResources()
						.getDrawable(R.drawable.jiao));

			}
			// Progress text shows only for books with a bookId above 0.
			if (book.getBookId() > 0) {
				progross.setVisibility(View.VISIBLE);
				if (imgView != null) {
					imgView.setTag(book.thumbnail + "iv");
				}
				if (txtView != null) {
					txtView.setTag(book.thumbnail + "tv");
				}
				if (book.lastreadchapter != null) {
					String lastReadChapter = book.lastreadchapter;
					String[] temp = null;
					if (lastReadChapter != null) {
						// "第12章 开始" splits into two parts and shows "第12章". "第12章" alone splits
						// into one part, since the trailing empty string is dropped, so it falls
						// back to "第" plus charIndex plus "章".
						temp = lastReadChapter.split("章");
					}
					if (temp != null) {
						if (temp.length > 1) {
							progross.setText(temp[0] + "章");
						} else {
							progross.setText("第"
									+ book.charIndex + "章");
						}
					}
				} else {
					// A book with no last-read chapter is shown as unread.
					progross.setText("未读");
				}

			} else {
				progross.setVisibility(View.GONE);
			}

			Bitmap bitmap = null;
			if (book.thumbnail != null) {
				// The downloader is created on the first bound book with a cover, whatever its
				// bookId.
				if (mImagedownLoader == null) {
					mImagedownLoader = new YbImageDownLoader(
							YbReaderData.getInstance().DataPath, mHandler,
							100);
				}
				// Other suppliers' covers are read from the cache at once. WOREAD covers are
				// loaded in the background into imgView, leaving bitmap null for this bind.
				if (book.classify != YbBookSupplyerId.WOREAD) {
					bitmap = mImagedownLoader
							.showCacheBitmap(book.thumbnail);
				} else {
					mImagedownLoader.loadBitmapByAsynckTast(imgView,
							book.thumbnail);
				}
			}
			if (bitmap != null) {
				if (imgView != null) {
					imgView.setImageBitmap(bitmap);
				}
				if (txtView != null) {
					txtView.setText(book.name);
				}
			} else {

				if (txtView != null) {
					txtView.setText(book.name);
					if (book.name != null) {
						if (imgView != null) {
							Bitmap bmpDefault = BitmapFactory
									.decodeResource(
											context.getResources(),
											R.drawable.yb_book_cover_default);
							imgView.setImageBitmap(bmpDefault);
						}
					} else {
						imgView.setImageBitmap(null);
					}
				}
			}
		}
		return layout;
	}

	/**
	 * 书架编辑--全选
	 */
	public void selectAll() {
		// The loop stops at count-2, so the add slot is never checked.
		filesChecked.clear();
		for (int i = 0; i < YbReaderData.getInstance().shelfData
				.getBookCount() - 1; i++) {
			map.put(i, true);
			filesChecked.add(YbReaderData.getInstance().shelfData
					.getBook(i));
		}

		// The redraw reads map to set each checkbox. With 5 shelf entries, 4 books are checked and
		// the listener gets 4.
		this.notifyDataSetChanged();
		listener.checkedIndex(filesChecked.size());
	}

	/**
	 * 书架编辑--全不选
	 */
	public void selectNothing() {
		filesChecked.clear();
		for (int i = 0; i < YbReaderData.getInstance().shelfData
				.getBookCount() - 1; i++) {
			// Every book position is set to unchecked, and the listener then gets a count of 0.
			map.put(i, false);
			filesChecked.remove(YbReaderData.getInstance().shelfData
					.getBook(i));
		}
		this.notifyDataSetChanged();
		listener.checkedIndex(filesChecked.size());
	}

	@Override
	public void onClick(View v) {
		CheckBox box = (CheckBox) v;
		Integer index = (Integer) (box.getTag());
		// The Integer from the tag unboxes, so this compares values. A tap on the add slot
		// unchecks and hides its box.
		if (index == (YbReaderData.getInstance().shelfData
				.getBookCount() - 1)) {
			map.put(index, false);
			box.setVisibility(View.GONE);
		} else {
			// The book's state is toggled and the book is added to or removed from filesChecked to
			// match, then the listener gets the new count.
			map.put(index, !map.get(index));
			if (map.get(index)) {
				filesChecked.add(YbReaderData.getInstance().shelfData
						.getBook(index));
			} else {
				filesChecked.remove(YbReaderData.getInstance().shelfData
						.getBook(index));
			}
			listener.checkedIndex(filesChecked.size());
		}
	}
}
