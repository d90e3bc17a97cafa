/*
 * Supplies the rows of the chapter list, one per entry of the list passed in, each showing only
 * the chapter name. The list is held by reference, so the activity's in-place changes followed by
 * notifyDataSetChanged are what update the rows. getItemId returns the position itself.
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
import com.dormezo.reader.bean.YbBook;
import com.dormezo.reader.bean.YbBookChapter;
import com.dormezo.reader.yueshu.R;
import com.dormezo.selfview.RoundProgressBar;

import java.util.List;

public class YbWoChapterAdapter extends BaseAdapter {
	private List<YbBookChapter> chapterlist;
	private Context context;
	/**
	 * Static and overwritten by every getView call, so it holds the chapter of the row bound last.
	 */
	private static   YbBookChapter chapter;
	public YbBook lebook;
	public ListView mediaListView;
	public YbWoReadApi leReaderApi= null;
	public int currentPosition =0;
	public boolean dataReady = false;
	NewChapterListener chapterListener = null;
	public YbWoChapterAdapter(Context context, List<YbBookChapter> chapterlist,
			String path , ListView mediaListView) {
		this.context = context;
		this.chapterlist = chapterlist;
		this.mediaListView = mediaListView;
	}
	@Override
	public int getCount() {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ChapterItemView holder;
		LayoutInflater mInflater = LayoutInflater.from(context);
		// Recycled rows reuse the holder kept in their tag, so findViewById runs only when a row
		// is first inflated.
		if (convertView == null) {
			holder = new ChapterItemView();
			// Inflated without a parent, so the root's layout parameters are not resolved against
			// the list.
			convertView = mInflater.inflate(R.layout.yb_chapter_item, null);
			// Only chapterName is bound; the other holder fields stay null.
			holder.chapterName = (TextView) convertView
					.findViewById(R.id.chapter_name);
			convertView.setTag(holder);
		} else
			holder = (ChapterItemView) convertView.getTag();
		chapter = chapterlist.get(position);
		holder.chapterName.setText(chapter.getChapterName());
		return convertView;
	}
	class ChapterItemView {
		public TextView chapterName = null;
		public ImageButton manage = null;
		public RoundProgressBar mRoundProgressBar = null;
		public TextView textProgress = null;
	}
}
