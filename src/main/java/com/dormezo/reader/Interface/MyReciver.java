/*
 * Broadcast receiver for the text reader's chapter-list and collect actions, working from the
 * static book and chapter state in LeReaderData. A chapter-list broadcast opens a chapter screen
 * for LeReaderData.smoothReadBook, chosen by the book's supplier.
 */
package com.dormezo.reader.Interface;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dormezo.reader.data.LeReaderData;
import com.dormezo.reader.model.BookChapter;
import com.dormezo.reader.model.LeBook;
import com.dormezo.reader.woread.WoChapterActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyReciver extends BroadcastReceiver {
    private LeMessageHandler messageHandler = null;
    @SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    int code = msg.what;
	    switch (code) {	
	    default:
	        break;
	    }
	    }
    };

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if(intent.getAction().equals("com.renrevel.textreader.NotesList")) 
		{		
			LeBook book = LeReaderData.smoothReadBook;
			if(book != null) 
			{
				// WOREAD books go to WoChapterActivity with the whole book. Other books go to the
				// CHAPTER screen with the shared chapter list and book name.
				if(book.classify != BookSupplyerId.WOREAD) 
				{
					List<BookChapter> list = LeReaderData.chapterList;
					Intent intent2 = new Intent(context, LeFragControlActivity.class);
					// NEW_TASK is required to start an activity from a receiver's non-activity
					// context.
					intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
					intent2.putExtra("flg", FragmentId.CHAPTER);
					intent2.putExtra("bookname", LeReaderData.smoothReadBook.getName());
					// LeReaderData.chapterList must be a serializable List implementation for this
					// cast to succeed.
					intent2.putExtra("chapterlist", (Serializable)list);
					context.startActivity(intent2);
				}
				else
				{
					Intent intent2 = new Intent(context, WoChapterActivity.class);
					Bundle extras = new Bundle();
					extras.putSerializable("book", book);
					intent2.putExtra("bundle", extras);
					intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent2);
				}
			}
		}
		else if(intent.getAction().equals("com.renrevel.textreader.collect")) 
		{
			LeBook book = LeReaderData.smoothReadBook;

			// This branch only makes sure collectBookList is non-null; it adds nothing to it.
			if (LeReaderData.collectBookList == null)
			{
				LeReaderData.collectBookList = new ArrayList<LeBook>();
			}
		}
	}
	/**
	 * Builds the LeMessageHandler on first call and returns that same one afterwards.
	 */
	LeMessageHandler getMessageHandler() {
        if (messageHandler == null) {
        	messageHandler = new LeMessageHandler(mHandler);
        }
        return messageHandler;
    }
}
