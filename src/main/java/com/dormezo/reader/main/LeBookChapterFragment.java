/*
 * Shows one book's chapters in a ListView and acts on the chapter the user taps. The chapters sit
 * in a static list that newInstance fills, and it must be filled before the view is created
 * because the adapter reads it directly. Each row binding looks up the last-read book on the shelf
 * and highlights the chapter its charIndex points to. A tap records the chapter as the book's
 * reading position and the book as the last one read. It then starts a download if the chapter has
 * no local file, or passes the chapter to ChapterController, and it finishes the hosting activity
 * on the download and free-open paths.
 */
package com.dormezo.reader.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrevel.lereader.LeReadProgress;
import com.dormezo.reader.data.ChapterController;
import com.dormezo.reader.data.ChapterDownload;
import com.dormezo.reader.data.LeReaderData;
import com.dormezo.reader.model.BookChapter;
import com.dormezo.reader.model.LeBook;
import com.dormezo.reader.yueshu.R;
import com.dormezo.util.Helper;

import java.io.File;
import java.util.List;

@SuppressLint("ValidFragment")
public class LeBookChapterFragment extends Fragment {
		/**
		 * Static, so every instance shares it and it outlives the fragment; if it is null, the
		 * adapter throws in getCount.
		 */
		public static List<BookChapter> list;
		public BookChapter bookChapter;
		public View chapterView;
		private LeBook curBook;
		/**
		 * The 0-based position of the last tapped row; ChapterController receives this value plus
		 * one.
		 */
		public int curChapterIndex=0;
		ListView mylistView;
		/**
		 * Only stores the list for all instances; it neither creates nor returns a fragment.
		 */
		public static void newInstance(List<BookChapter> chapterlist) {
			list=chapterlist;
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			chapterView = inflater.inflate(R.layout.le_chapter, container,
					false);
			mylistView=(ListView) chapterView.findViewById(R.id.listview_chapter);
			ChapterAdapter chapterAdapter= new ChapterAdapter();
			mylistView.setAdapter(chapterAdapter);
			
			return chapterView;
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
		}
		class ChapterAdapter extends BaseAdapter{
			
			@Override
			public int getCount() {
				return  list.size();
			}

			@Override
			public Object getItem(int position) {
				return  list.get(position);
			}

			/**
			 * Every row reports id 0, so item ids cannot tell the rows apart.
			 */
			@Override
			public long getItemId(int position) {
				return 0;
			}

			@SuppressLint("ResourceAsColor")
			@Override
			public View getView(final int position, View contentView, ViewGroup parent) {
				if (contentView==null){
					contentView=LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.le_fragment_chapterlist, null);
				}
				if (contentView!=null){
				 TextView booktext=(TextView)contentView.findViewById(R.id.chapter_bookname);
				 booktext.setText(list.get(position).chapterName);
				 // Each bind reads the last-book id and its shelf row from storage again. If there
				 // is no last book or no shelf row, the colour is not set, so a recycled view
				 // keeps the colour it had before. A stored id that is not numeric makes parseInt
				 // throw.
				 String strLastBook=LeReaderData.getInstance().shelfData.getLastBook();
					if (strLastBook != null) {
					    LeBook	 bookshelf = LeReaderData.getInstance().shelfData
							   .getBookById(Integer.parseInt(strLastBook));
					    if (bookshelf!=null) {
					    	// charIndex holds a 1-based chapter number: charIndex 3 points to list
					    	// index 2. A charIndex of 0 or above list.size() marks no row.
					    	if (bookshelf.getCharIndex() > 0 && bookshelf.getCharIndex() <= list.size()
					    			&& list.get(position).equals(list.get(bookshelf.getCharIndex()-1))) {
								booktext.setTextColor(getResources().getColor(R.color.tomato));
							}else {
								booktext.setTextColor(getResources().getColor(R.color.black));
							}
						}
					}
				contentView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						curChapterIndex=position;
						bookChapter=list.get(position);
						if (bookChapter==null) {
							Helper.toast(getActivity(), "请稍后重试！");
							return;
						}
						curBook = LeReaderData.getInstance().shelfData
								.getBookById(bookChapter.getBookId());
						// If the book is not on the shelf, LeReaderData.smoothReadBook is used
						// instead. updateBook below changes a row only if one has that book's
						// bookId, so otherwise the new charIndex is kept only in the object.
						if (curBook == null) {
							// 书架中没有时使用 smoothReadBook
							curBook = LeReaderData.smoothReadBook;
							if (curBook == null) {
								Helper.toast(getActivity(), "请稍后重试！");
								return;
							}
						}
						// The position and the last book are saved before any download or open
						// starts, so they are recorded even when the network check below fails.
						curBook.setCharIndex(bookChapter.getChapterNum());//当前播放章节
						LeReaderData.getInstance().shelfData.shelfDao.updateBook(curBook);
						LeReaderData.getInstance().shelfData.setLastBook(bookChapter.getBookId()+"");//更新上次阅读的书籍
						// A null local path means the chapter is not on disk yet. With a network
						// connection it is downloaded starting from this chapter and the activity
						// closes; without one, only a toast is shown and the screen stays open.
						if(bookChapter.localChapterfilePath== null)
						{
							if (Helper.isNetworkConnected(getActivity())) { 
							//当前章节对应的文件为空，下载
							ChapterDownload chapterd=	new ChapterDownload(getActivity(),list,curBook);
							chapterd.startDownload(bookChapter, null);
							getActivity().finish();
							}else {
							Helper.toast(getActivity(), "网络连接错误");
						}
							
					}
						else {
							// The controller gets the 1-based position, so tapping row 0 passes 1.
							ChapterController chapterController=new ChapterController(list,curChapterIndex+1,curBook);
							// A nonzero isFree goes through isBuyChapter, which leaves the
							// activity open. A value of 0 opens the local file directly with
							// progress "0" and then closes the activity.
							if(bookChapter.isFree != 0)
							{
							chapterController.isBuyChapter( getActivity(),curBook,bookChapter);
							}else {
								LeReadProgress progress=new LeReadProgress();
								progress.setChapterName(bookChapter.getChapterName());
								progress.setFile(new File(bookChapter.getLocalChapterfilePath()));
								progress.setCurProgress("0");
							    chapterController.openbook(getActivity(), curBook.name, progress);
							    getActivity().finish();								
							}
							
						}
					}});
				}
				return contentView;
			}
		}
		
}
