/*
 * Adapter that shows each chapter of the list it is given as a row holding only the chapter name,
 * reusing row views through a holder kept in the view tag. It reads that list live, so changes its
 * owner makes in place show up after notifyDataSetChanged.
 */
package com.dormezo.reader.woread;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.renrevel.lereader.NewChapterListener;
import com.dormezo.reader.model.BookChapter;
import com.dormezo.reader.model.LeBook;
import com.dormezo.reader.yueshu.R;
import com.dormezo.selfview.RoundProgressBar;

import java.util.List;

public class WoChapterAdapter extends BaseAdapter {
	private Context context;
	private List<BookChapter> chapterlist;
	private static BookChapter chapter;
	private String path;
	public LeBook lebook;
	public WoReadApi leReaderApi = null;
	public int currentPosition = 0;
	public boolean dataReady = false;
	NewChapterListener chapterListener = null;
	public ListView mediaListView;

	public WoChapterAdapter(Context context, List<BookChapter> chapterlist,
			String path, ListView mediaListView) {
		this.context = context;
		this.chapterlist = chapterlist;
		this.path = path;
		this.mediaListView = mediaListView;
	}

	@Override
	public int getCount() {
		// Follows the live list, so rows appear as soon as the owner adds chapters and notifies.
		return chapterlist.size();
	}

	@Override
	public Object getItem(int position) {
		return chapterlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent)
 {
		LayoutInflater mInflater = LayoutInflater.from(context);

		ChapterItemView holder = null;
		if (convertView == null) {
			holder = new ChapterItemView();

			// Inflated without a parent, so the row layout's own layout params are not applied.
			convertView = mInflater.inflate(R.layout.le_chapter_item, null);
			// Only chapterName is assigned here; the other holder fields stay null.
			holder.chapterName=(TextView)convertView.findViewById(R.id.chapter_name);
			convertView.setTag(holder);
		} else {
			// Recycled rows carry their holder in the tag, which avoids repeating findViewById.
			holder = (ChapterItemView) convertView.getTag();
		}

		// The field is static and is overwritten by whichever row was bound most recently.
		chapter = chapterlist.get(position);
		holder.chapterName.setText(chapter.getChapterName());

		return convertView;
	}
	
	class ChapterItemView {
		public RoundProgressBar mRoundProgressBar;
		public TextView chapterName;
		public TextView textProgress;
		public ImageButton manage;
	}

}
