/*
 * Reads and writes BookChapter rows in the SQLite table chapterlist through a database handed in
 * by the caller. getChapter maps one cursor row to a BookChapter and is shared by getChapterByid
 * and getChapterListByBookId, while the insert and update methods write the same columns by name.
 * Existence checks and full updates match rows by ChapterId alone, but the path and progress
 * updates match by bookId plus ChapterId.
 */
package com.dormezo.reader.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dormezo.reader.model.BookChapter;
import com.dormezo.reader.model.LeBook;

import java.util.ArrayList;
import java.util.List;

public class ChapterDao {
	private SQLiteDatabase db;
	/**
	 * Static, so every ChapterDao instance shares it; it holds the list built by the latest
	 * getChapterListByBookId call.
	 */
	private static List<BookChapter> chapterList;
	private LeBook book;

	public ChapterDao(SQLiteDatabase db){
		this.db = db;
	}
	public void setBook(LeBook book){
		this.book = book;
	}
	/**
	 * Looks the id up across all books, so a chapter id stored under another book also counts as
	 * existing.
	 */
	public boolean isExist(BookChapter chapter){
		BookChapter lchapter = getChapterByid(chapter.getChapterId());
		if(null==lchapter){
			return false;
		}
		return true;
		
	}
	
	/**
	 * Runs inside one transaction: rows are committed only when the loop finishes, and an
	 * exception ends the transaction without setTransactionSuccessful, rolling every insert back.
	 * Chapters whose id already exists are skipped, so passing the same list twice inserts nothing
	 * the second time.
	 */
	public void addChapterToDB(List<BookChapter> chapterlist){
		db.beginTransaction();
		try{
			for(int i=0;i<chapterlist.size();i++){
				if(!isExist(chapterlist.get(i)))
				{
					ContentValues cv = new ContentValues();
					cv.put("bookId",chapterlist.get(i).getBookId());
					cv.put("ChapterId", chapterlist.get(i).getChapterId());
					cv.put("ChapterNum", chapterlist.get(i).getChapterNum());
					cv.put("ChapterName",chapterlist.get(i).getChapterName());
					cv.put("ChapterUrl",chapterlist.get(i).getChapterUrl());
					cv.put("LocalChapterfilePath",chapterlist.get(i).getLocalChapterfilePath());
					cv.put("ChapterPrice",chapterlist.get(i).getChapterPrice());
					cv.put("ChapterProgress", chapterlist.get(i).getChapterProgress());
					cv.put("ChapterStatus", chapterlist.get(i).getChapterStatus());
					cv.put("ChapterElementProgress", chapterlist.get(i).getChapterElementProgress());
					cv.put("IsFree", chapterlist.get(i).isFree);
					cv.put("progress", chapterlist.get(i).getProgress());
					db.insert("chapterlist", null, cv);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

	}
	
	/**
	 * Inserts unconditionally, without the existence check that addChapterToDB makes.
	 */
	public void addChapter(BookChapter audioChapter){
		ContentValues values = new ContentValues();
		values.put("bookId",audioChapter.bookId);
		values.put("ChapterId",audioChapter.chapterId);
		values.put("LocalChapterfilePath",audioChapter.localChapterfilePath);
		values.put("ChapterUrl", audioChapter.chapterUrl);
		values.put("ChapterName",audioChapter.chapterName);
		values.put("ChapterNum",audioChapter.chapterNum);
		values.put("ChapterStatus", audioChapter.getChapterStatus());
		values.put("ChapterProgress", audioChapter.getChapterProgress());
		values.put(	"ChapterElementProgress", audioChapter.getChapterElementProgress());
		values.put("IsFree", audioChapter.getIsFree());
		values.put("progress", audioChapter.getProgress());
		values.put("ChapterPrice",audioChapter.getChapterPrice());

		db.insert("chapterlist", null, values);

	}
	/**
	 * Rewrites every column of the rows with this ChapterId, whichever book they belong to.
	 */
	public void updateChapter(BookChapter audioChapter){
		ContentValues values = new ContentValues();
		values.put("bookId",audioChapter.bookId);
		values.put("ChapterId",audioChapter.chapterId);
		values.put("LocalChapterfilePath",audioChapter.localChapterfilePath);
		values.put("ChapterUrl", audioChapter.chapterUrl);
		values.put("ChapterName",audioChapter.chapterName);
		values.put("ChapterNum",audioChapter.chapterNum);
		values.put("ChapterStatus", audioChapter.getChapterStatus());
		values.put("ChapterProgress", audioChapter.getChapterProgress());
		values.put(	"ChapterElementProgress", audioChapter.getChapterElementProgress());
		values.put("IsFree", audioChapter.getIsFree());
		values.put("progress", audioChapter.getProgress());
		values.put("ChapterPrice",audioChapter.getChapterPrice());
		db.update("chapterlist", values, "ChapterId=?", new String[]{""+audioChapter.getChapterId()});

	}
	/**
	 * Changes only the local file path column.
	 */
	public void upDateChapterLocalPath(BookChapter audioChapter){
		ContentValues cv = new ContentValues();
		cv.put("LocalChapterfilePath", audioChapter.getLocalChapterfilePath());
		db.update("chapterlist", cv, "bookId = ? and ChapterId=?", new String[]{""+audioChapter.getBookId(),audioChapter.getChapterId()+""});
	}
	/**
	 * Takes both progress values from the chapter; upDateChapterProgress below takes the paragraph
	 * progress from its parameter instead.
	 */
	public void updateChapterProgress(BookChapter audioChapter){
		ContentValues cv = new ContentValues();
		cv.put("ChapterProgress", audioChapter.chapterProgress);
		cv.put("progress", audioChapter.getProgress());
		db.update("chapterlist", cv, "bookId = ? and ChapterId = ?", new String[]{""+audioChapter.getBookId(),""+audioChapter.getChapterId()});
	}

	public void upDateChapterProgress(int ChapterProgress,BookChapter audioChapter){
		ContentValues cv = new ContentValues();
		cv.put("ChapterProgress", ChapterProgress);
		cv.put("progress", audioChapter.getProgress());
		db.update("chapterlist", cv, "bookId = ? and ChapterId=?", new String[]{""+audioChapter.getBookId(),audioChapter.getChapterId()+""});
	}

	/**
	 * Returns a new list sorted by ChapterNum ascending, empty when the book has no rows; the list
	 * is also kept in the static field.
	 */
	public List<BookChapter> getChapterListByBookId(Integer id){
		chapterList = new ArrayList<BookChapter>();
		Cursor c = db.rawQuery("select * from chapterlist where bookId=? order by ChapterNum asc", new String[]{id.toString()});
		while(c.moveToNext()){
			BookChapter audioChapter = getChapter(c);
			chapterList.add(audioChapter);
		}
		c.close();
		return chapterList;

	}
	/**
	 * Returns the first row with this id, or null when there is none.
	 */
	public BookChapter getChapterByid(Integer chapterId){
		BookChapter audioChapter = null;
		Cursor c = db.rawQuery("select * from chapterlist where ChapterId=?", new String[]{chapterId.toString()});
		if(c.moveToNext()){
			audioChapter = getChapter(c);
		}
		c.close();
		return audioChapter;

	}
	/**
	 * The cursor must already be positioned on a row; progress is read as a string while the other
	 * numeric columns are read as ints.
	 */
	public  BookChapter getChapter (Cursor c){
		BookChapter audioChapter = new BookChapter();
		audioChapter.bookId=c.getInt(c.getColumnIndex("bookId"));
		audioChapter.chapterId = c.getInt(c.getColumnIndex("ChapterId"));
		audioChapter.localChapterfilePath = c.getString(c.getColumnIndex("LocalChapterfilePath"));
		audioChapter.chapterUrl = c.getString(c.getColumnIndex("ChapterUrl"));
		audioChapter.chapterName = c.getString(c.getColumnIndex("ChapterName"));
		audioChapter.chapterProgress =  c.getInt(c.getColumnIndex("ChapterProgress"));
		audioChapter.chapterElementProgress =  c.getInt(c.getColumnIndex("ChapterElementProgress"));
		audioChapter.chapterNum = c.getInt(c.getColumnIndex("ChapterNum"));
		audioChapter.chapterStatus = c.getInt(c.getColumnIndex("ChapterStatus"));
		audioChapter.chapterPrice =  c.getInt(c.getColumnIndex("ChapterPrice"));
		audioChapter.isFree =  c.getInt(c.getColumnIndex("IsFree"));
		audioChapter.progress = c.getString(c.getColumnIndex("progress"));
		return audioChapter;
	}
	/**
	 * Removes the chapters of every book, not just one.
	 */
	public void deleteAll() {
		
		db.delete("chapterlist", null, null);
		
	}
	
	public void closeDB() {
		db.close();
	}
}
