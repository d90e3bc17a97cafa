/*
 * Stores and reads book chapters in the SQLite table chapterlist, turning YbBookChapter objects
 * into rows and back. Inserts go through isExist, which looks a chapter up by its chapter id
 * alone, so a chapter id already stored for any book is skipped. getChapter is the one
 * cursor-to-object mapper, used by both readers. Every method works on the SQLiteDatabase given to
 * the constructor, so closeDB ends all later calls on this instance.
 */
package com.dormezo.reader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dormezo.reader.bean.YbBookChapter;

import java.util.ArrayList;
import java.util.List;

public class YbChapterDao {
	private SQLiteDatabase db;
	/**
	 * Static, so all instances share it; each getChapterListByBookId call points it at a new list
	 * rather than clearing the old one.
	 */
	private static List<YbBookChapter> chapterList;

	public YbChapterDao(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * Matches on chapter id only, so the same id under a different bookId still counts as
	 * existing.
	 */
	public boolean isExist(YbBookChapter chapter) {
		return getChapterByid(chapter.getChapterId()) != null;
	}

	public void addChapterToDB(List<YbBookChapter> chapterlist) {
		// One transaction makes all inserts commit together; if any step throws,
		// setTransactionSuccessful is never reached and endTransaction rolls every insert back.
		db.beginTransaction();
		try {
			for (int i = 0; i < chapterlist.size(); i++) {
				// The lookup runs on the same connection inside the open transaction, so rows
				// inserted earlier in this loop are seen: a chapter id listed twice is inserted
				// once.
				if (isExist(chapterlist.get(i)) == false) {
					ContentValues cv = new ContentValues();
					cv.put("bookId", chapterlist.get(i).getBookId());
					cv.put("ChapterId", chapterlist.get(i).getChapterId());
					cv.put("ChapterNum", chapterlist.get(i).getChapterNum());
					cv.put("ChapterName", chapterlist.get(i).getChapterName());
					cv.put("ChapterUrl", chapterlist.get(i).getChapterUrl());
					cv.put("LocalChapterfilePath", chapterlist.get(i).getLocalChapterfilePath());
					cv.put("ChapterPrice", chapterlist.get(i).getChapterPrice());
					cv.put("ChapterStatus", chapterlist.get(i).getChapterStatus());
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

	public void addChapter(YbBookChapter audioChapter) {
		ContentValues values = new ContentValues();
		// Same duplicate rule as the batch insert, but with no transaction of its own.
		if (isExist(audioChapter))
			return;
		values.put("bookId", audioChapter.bookId);
		values.put("ChapterId", audioChapter.chapterId);
		values.put("LocalChapterfilePath",
				audioChapter.localChapterfilePath);
		values.put("ChapterUrl", audioChapter.chapterUrl);
		values.put("ChapterName", audioChapter.chapterName);
		values.put("ChapterNum", audioChapter.chapterNum);
		values.put("ChapterStatus",
				audioChapter.getChapterStatus());
		values.put("IsFree", audioChapter.getIsFree());
		
		values.put("progress", audioChapter.getProgress());

		values.put("ChapterPrice", audioChapter.getChapterPrice());
		db.insert("chapterlist", null, values);
	}

	public void updateChapter(YbBookChapter audioChapter) {
		ContentValues values = new ContentValues();
		values.put("bookId", audioChapter.bookId);
		values.put("ChapterId", audioChapter.chapterId);
		values.put("LocalChapterfilePath",
				audioChapter.localChapterfilePath);
		values.put("ChapterUrl", audioChapter.chapterUrl);
		values.put("ChapterName", audioChapter.chapterName);
		values.put("ChapterNum", audioChapter.chapterNum);
		values.put("ChapterStatus",
				audioChapter.getChapterStatus());
		values.put("IsFree", audioChapter.getIsFree());
		values.put("progress", audioChapter.getProgress());
		values.put("ChapterPrice", audioChapter.getChapterPrice());
		// Rows are matched by ChapterId alone, so every row with that id is overwritten, whatever
		// its bookId.
		db.update("chapterlist", values,
				"ChapterId" + "=?", new String[]{ audioChapter.getChapterId()+""});
		}

	public void upDateChapterLocalPath(YbBookChapter audioChapter) {
		ContentValues cv = new ContentValues();
		cv.put("LocalChapterfilePath",
				audioChapter.getLocalChapterfilePath());
		// Unlike updateChapter, this matches on both bookId and ChapterId and changes only the
		// local file path.
		db.update("chapterlist", cv, "bookId" + " = ? and "
				+ "ChapterId" + "=?", new String[] {
				audioChapter.getBookId() + "",
				audioChapter.getChapterId() + "" });

	}

	public void upDateChapterProgress(int ChapterProgress,
			YbBookChapter audioChapter) {
		ContentValues cv = new ContentValues();
		// The int argument goes to the ChapterProgress column, while the progress string is copied
		// from the chapter object; getChapter reads back only progress.
		cv.put("ChapterProgress", ChapterProgress);
		cv.put("progress", audioChapter.getProgress());
		db.update("chapterlist", cv, "bookId" + " = ? and "
				+ "ChapterId" + "=?", new String[] {
				audioChapter.getBookId() + "",
				audioChapter.getChapterId() + "" });
	}

	public List<YbBookChapter> getChapterListByBookId(Integer id) {
		chapterList = new ArrayList<YbBookChapter>();
		// Rows come back sorted by ChapterNum ascending, so the list is in reading order.
		Cursor c = db.rawQuery("select * from chapterlist where " + "bookId=?"
				+ " order by " + "ChapterNum" + " asc",
				new String[] { id.toString() });
		while (c.moveToNext()) {
			YbBookChapter audioChapter = getChapter(c);
			chapterList.add(audioChapter);
		}
		c.close();
		return chapterList;
	}

	public YbBookChapter getChapterByid(Integer chapterId) {
		YbBookChapter audioChapter = null;
		Cursor c = db.rawQuery("select * from chapterlist where "
				+ "ChapterId" + "=?",
				new String[] { chapterId.toString() });
		// Only the first matching row is mapped; with no match the method returns null.
		while (c.moveToNext()) {
			audioChapter = getChapter(c);
			break;
		}
		c.close();
		return audioChapter;
	}

	/**
	 * Reads the cursor's current row; the caller must already have moved it onto a row, and the
	 * column names must match the chapterlist schema.
	 */
	public YbBookChapter getChapter(Cursor c) {
		YbBookChapter audioChapter = new YbBookChapter();
		audioChapter.bookId = c.getInt(c.getColumnIndex("bookId"));
		audioChapter.chapterId = c.getInt(c
				.getColumnIndex(("ChapterId")));
		audioChapter.localChapterfilePath = c.getString(c
				.getColumnIndex("LocalChapterfilePath"));
		audioChapter.chapterUrl = c.getString(c.getColumnIndex(("ChapterUrl")));
		audioChapter.chapterName = c.getString(c.getColumnIndex(("ChapterName")));
		audioChapter.chapterNum = c.getInt(c.getColumnIndex("ChapterNum"));
		audioChapter.chapterStatus = c.getInt(c.getColumnIndex(("ChapterStatus")));
		audioChapter.chapterPrice = c.getInt(c.getColumnIndex(("ChapterPrice")));
		audioChapter.isFree = c.getInt(c.getColumnIndex("IsFree"));
		audioChapter.progress = c.getString(c.getColumnIndex(("progress")));
		return audioChapter;
	}

	public void deleteAll(){
		// Empties chapterlist for every book, not just one.
		db.delete("chapterlist", null, null);
	}
	public void closeDB() {
		// Closes the handle passed to the constructor; any other object holding that same handle
		// can no longer use it.
		db.close();
	}

}
