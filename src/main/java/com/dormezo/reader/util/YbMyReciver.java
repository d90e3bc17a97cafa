/*
 * Receives two broadcast actions and works on shared static reading data. For the notes-list
 * action it opens a chapter screen for the book currently being read, choosing the activity by the
 * book's classify. For the collect action it only makes sure the shared collected-book list
 * exists.
 */
package com.dormezo.reader.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dormezo.reader.Interface.YbBookSupplyerId;
import com.dormezo.reader.Interface.YbFragmentId;
import com.dormezo.reader.bean.YbBook;
import com.dormezo.reader.bean.YbBookChapter;
import com.dormezo.reader.data.YbBookData;
import com.dormezo.reader.data.YbReaderData;
import com.dormezo.reader.data.YbShelfData;
import com.dormezo.reader.main.YbBookChapterActvity;
import com.dormezo.reader.woread.YbWoChapterActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class YbMyReciver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals("com.renrevel.textreader.NotesList")){//笔记
			// Nothing opens when no book is being read.
			YbBook book=YbShelfData.readingBook;
			if(book!=null){
				// Books with classify 4 get their own chapter screen, passed the whole book; every
				// other book opens the chapter list screen with the book's name.
				if(book.classify != YbBookSupplyerId.WOREAD){
					List<YbBookChapter> chapterlist=YbBookData.bchapterList;
					Intent i=new Intent(context, YbBookChapterActvity.class);
					// NEW_TASK is required because a receiver's context is not an activity.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("flg", YbFragmentId.CHAPTER);
					i.putExtra("bookname", YbShelfData.readingBook.getName());
					// The shared chapter list from YbBookData is cast to Serializable to fit the
					// extra, so its runtime list type must be serializable.
					i.putExtra("chapterlist",(Serializable)chapterlist);
					context.startActivity(i);
				}else{
						Intent i = new Intent(context,YbWoChapterActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("book", book);
						i.putExtra("bundle", bundle);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
				}
			}
		}else if(intent.getAction().equals("com.renrevel.textreader.collect")){//收藏
			// Creates an empty list only when none exists; an existing list is kept as is.
			if(YbReaderData.collectBookList==null)
				YbReaderData.collectBookList=new ArrayList<YbBook>();

		}
	}
}
