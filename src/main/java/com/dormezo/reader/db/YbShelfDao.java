/*
 * Stores and reads shelf books in the "leshelf" SQLite table through a database handle supplied by
 * the caller, mapping each YbBook field to a column on write (addBook, updateBook) and back on
 * read (getBook). Lookup methods run a query, turn the first matching row into a YbBook with
 * getBook and close the cursor. List methods walk every row and split them by status, where 0
 * marks a deleted book and any other value keeps it on the shelf. Writes key rows by bookId, and
 * closeDB closes the shared handle, so it must come after every other call on this object.
 */
package com.dormezo.reader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dormezo.reader.bean.YbBook;

import java.util.ArrayList;
import java.util.List;

/**
 * Book Dao
 */
public class YbShelfDao {
	/**
	 * Opened and owned by the caller; every method here uses it, and closeDB closes it.
	 */
	private SQLiteDatabase db;
	
	public YbShelfDao(SQLiteDatabase db) {
        this.db = db;
    }
	
	/**
	 * All inserts share one transaction, so they become visible together; if addBook throws,
	 * endTransaction runs without the success flag and the whole batch is rolled back.
	 */
	public void add(List<YbBook> books) {
        db.beginTransaction(); // 开始事务
        try {
            for (YbBook book : books) {
            	addBook(book);
            }
            db.setTransactionSuccessful(); // 设置事务标志为成功，当结束事务时就会提交事务 
        } finally {
            db.endTransaction(); // 结束事务
        }
    }
	/**
	 * The stored path is the book's path with the bookId appended, e.g. path "/books/" and bookId
	 * 12 store "/books/12", the form getBookByUrl must be given. No transaction is opened here, so
	 * a lone call commits at once.
	 */
	public void addBook(YbBook book){
		ContentValues values = new ContentValues();
		values.put("bookId", book.bookId);
		values.put("name", book.name);
		values.put("classify", book.classify);
		values.put("typeId", book.typeId);
		values.put("status",book.getStatus());
		values.put("loadTag", book.loadtag);
		values.put("beginchapter", book.beginchargechapter);//本书的第一章节id
		values.put("introduce", book.introduce);
		values.put("lastreadchapter", book.lastreadchapter);//本书读到了第几章
		values.put("isEnd", book.isEnd);//本书是否已经完结
		values.put("author", book.author);
		values.put("path", book.path+book.bookId);
		values.put("price", book.price);
		values.put("imagePath", book.imagePath);
		values.put("thumbnail", book.thumbnail);
		values.put("charIndex", book.charIndex);
		values.put("curPageIndex", book.curPageIndex);
		values.put("elementIndex", book.elementIndex);
		values.put("paragraphIndex", book.paragraphIndex);
		values.put("totalPageCount", book.totalPageCount);
		values.put("curProgress", book.curProgress);
		values.put("localBookfile", book.localBookfile);
		values.put("localCoverfile", book.localCoverfile);
		values.put("bookFile", book.bookFile);
		values.put("mediaProgress", book.mediaProgress);
		values.put("recentTime", book.recentTime);
		db.insert("leshelf", null, values);
	}
	
	//获取books
	public List<YbBook> getBookShelfList() {
		// Keeps only rows whose status is not 0, the same rows getCount counts; an empty table
		// gives an empty list, never null.
		List<YbBook> bookList = new ArrayList<YbBook>();
		YbBook book = null;
		Cursor c = queryTheCursor();
		while (c.moveToNext()) {
			book = getBook(c);
			if(book.getStatus() != 0)
				bookList.add(book);
		}
		c.close();
		return bookList;
	}
	
	/**
	 * The opposite filter of getBookShelfList: only rows with status 0, the deleted books.
	 */
	public List<YbBook> getBookDeleteList() {
		List<YbBook> bookList = new ArrayList<YbBook>();
		YbBook book = null;
		Cursor c = queryTheCursor();
		while (c.moveToNext()) {
			book = getBook(c);
			if(book.getStatus() == 0)
				bookList.add(book);
		}
		c.close();
		return bookList;
	}
	
	/**
	 * Returns the first row with this bookId, or null when none exists; id must not be null
	 * because toString is called on it.
	 */
	public YbBook getBookById(Integer id) {
		YbBook b = null;
		Cursor c = db.rawQuery("select * from leshelf where bookId=?", new String[] { id.toString() });
		if (c.moveToNext()) {
			b = getBook(c);
		}
		c.close();
		return b;
	}
	
	public YbBook getBookByFile(String strFile) {
		YbBook b = null;
		Cursor c = db.rawQuery("select * from leshelf where localBookfile=?", new String[] { strFile.toString() });
		if (c.moveToNext()) {
			b = getBook(c);
		}
		c.close();
		return b;
	}
	
	public YbBook getBookByName(String name) {
		YbBook b = null;
		Cursor c = db.rawQuery("select * from leshelf where name=?", new String[] { name.toString() });
		if (c.moveToNext()) {
			b = getBook(c);
		}
		c.close();
		return b;
	}
	
	/**
	 * Compares against the stored path, which addBook wrote as path plus bookId, so the argument
	 * must include that suffix to match.
	 */
	public YbBook getBookByUrl(String strUrl) {
		YbBook b = null;
		Cursor c = db.rawQuery("select *  " +
				"from leshelf " +
				"where path=?", new String[] { strUrl.toString() });
		if (c.moveToNext()) {
			b = getBook(c);
		}
		c.close();
		return b;
	}
	
	/**
	 * bookshelf中的书籍数量
	 */
	public int getCount() {
		// Gives the size of getBookShelfList's result (rows with status other than 0) by loading
		// those rows and reading the cursor's row count.
		Cursor c = db.rawQuery("select * from leshelf where status!=?", new String[] { "0" });
		int counts = c.getCount();
		c.close();
		return counts;
	}
	
	/**
	 * Looks up by the id column rather than bookId; returns null if no row has it.
	 */
	public YbBook getBookByIndex(Integer index) {
		YbBook b = null;
		Cursor c = db.rawQuery("select * from leshelf where id=?", new String[] { index.toString() });
		if (c.moveToNext()) {
			b = getBook(c);
		}
		c.close();
		return b;
	}

	/**
	 * Reads the cursor's current row, so the caller must already have moved it onto a row; the
	 * column names must match those written by addBook. Price is not read from the row and is 0 on
	 * every returned book.
	 */
	public YbBook getBook(Cursor c){
		YbBook book = new YbBook();
		book.bookId = c.getInt(c.getColumnIndex("bookId"));
		book.name = c.getString(c.getColumnIndex("name"));
		book.classify = c.getInt(c.getColumnIndex("classify"));
		book.beginchargechapter = c.getInt(c.getColumnIndex("beginchapter"));
		book.lastreadchapter = c.getString(c.getColumnIndex("lastreadchapter"));
		book.loadtag = c.getInt(c.getColumnIndex("loadTag"));
		book.typeId = c.getInt(c.getColumnIndex("typeId"));
		book.setStatus(c.getInt(c.getColumnIndex("status")));
		book.introduce = c.getString(c.getColumnIndex("introduce"));
		book.author = c.getString(c.getColumnIndex("author"));
		book.path = c.getString(c.getColumnIndex("path"));
		book.price = 0;
		book.imagePath = c.getString(c.getColumnIndex("imagePath"));
		book.thumbnail = c.getString(c.getColumnIndex("thumbnail"));
		book.charIndex = c.getInt(c.getColumnIndex("charIndex"));//当前字符的index
		book.curPageIndex = c.getInt(c.getColumnIndex("curPageIndex"));//当前页的index
		book.elementIndex = c.getInt(c.getColumnIndex("elementIndex"));//当前段落元素index
		book.paragraphIndex = c.getInt(c.getColumnIndex("paragraphIndex"));//当前段落index
		book.totalPageCount = c.getInt(c.getColumnIndex("totalPageCount"));
		book.curProgress = c.getString(c.getColumnIndex("curProgress"));//当前阅读的进度
		book.isEnd = c.getInt(c.getColumnIndex("isEnd"));//本书是否完结
		book.recentTime = c.getLong(c.getColumnIndex("recentTime"));
		book.mediaProgress = c.getInt(c.getColumnIndex("mediaProgress"));
		book.localBookfile = c.getString(c.getColumnIndex("localBookfile"));
		book.localCoverfile = c.getString(c.getColumnIndex("localCoverfile"));
		book.bookFile = c.getString(c.getColumnIndex("bookFile"));
		return book;
	}
	
	/**
	 * Changes only the name column of rows with this bookId; every other column keeps its stored
	 * value.
	 */
	public void update(YbBook book) {
		db.execSQL("update leshelf set name=? where bookid=?",
				new Object[] { book.getName(), book.getBookId() });
	}
	
	/**
	 * Rewrites every stored column except bookId on all rows with this bookId. Path is written as
	 * the book holds it (read back from the row, it already ends with the bookId addBook added).
	 */
	public void updateBook(YbBook book) {
		ContentValues cv = new ContentValues();
		cv.put("status",book.getStatus());
		cv.put("charIndex", book.charIndex);
		cv.put("curPageIndex", book.curPageIndex);
		cv.put("elementIndex", book.elementIndex);
		cv.put("paragraphIndex", book.paragraphIndex);
		cv.put("totalPageCount", book.totalPageCount);
		cv.put("localBookfile", book.getLocalBookfile());
		cv.put("recentTime", book.getRecentTime());
		cv.put("isEnd", book.getIsEnd());
		cv.put("curProgress", book.curProgress);
		cv.put("name", book.name);
		cv.put("classify", book.classify);
		cv.put("typeId", book.typeId);
		cv.put("loadTag", book.loadtag);
		cv.put("beginchapter", book.beginchargechapter);
		cv.put("introduce", book.introduce);
		cv.put("lastreadchapter", book.lastreadchapter);
		cv.put("author", book.author);
		cv.put("path", book.path);
		cv.put("price", book.price);
		cv.put("imagePath", book.imagePath);
		cv.put("thumbnail", book.thumbnail);
		cv.put("localBookfile", book.localBookfile);
		cv.put("localCoverfile", book.localCoverfile);
		cv.put("bookFile", book.bookFile);
		cv.put("mediaProgress", book.mediaProgress);
		cv.put("recentTime", book.recentTime);
		
		// If the bookId is not stored, no row changes and nothing is inserted.
		db.update("leshelf", cv, "bookId = ?",new String[] { "" + book.getBookId() });
	}
	/**
	 * Sets status 0 on the caller's object as well as the row, then removes the rows for this
	 * bookId, so afterwards the book appears in neither getBookShelfList nor getBookDeleteList.
	 */
	public void deleteBook(YbBook book) {
		ContentValues cv = new ContentValues();
		cv.put("status", 0 );
		book.setStatus(0);
		db.update("leshelf", cv, "bookId = ?",
				new String[] { "" + book.getBookId() });
		
		db.execSQL("delete from leshelf where bookId=?",new Object[]{String.valueOf(book.getBookId())});
	}
	/**
	 * Empties the shelf table and the "ledata" table without a transaction; the table definitions
	 * stay.
	 */
	public void deleteAll() {
		db.delete("leshelf", null, null);
		db.delete("ledata", null, null);
	}
	public void delete(Integer bookid) {
		db.execSQL("delete from leshelf where bookId=?",
				new Object[] { bookid.toString() });
	}
	/**
	 * Returns an open cursor over every shelf row; the caller must close it, as the list methods
	 * here do.
	 */
	public Cursor queryTheCursor() {
		return db.rawQuery("SELECT * FROM leshelf", null);
	}
	public void closeDB() {
		db.close();
	}

	
	public void updateTag(YbBook book)
	{
		db.execSQL("update leshelf set loadTag=? where bookid=?",
				new Object[] { book.getLoadtag(),book.getBookId() });
	}
	
	/**
	 * Reads the full row for the book's bookId through getBook and returns its loadTag.
	 */
	public int getLoadTag(YbBook book) {
		YbBook b = null;
		Cursor c = db.rawQuery("select * from leshelf where bookid=?", new String[] { String.valueOf(book.getBookId()) });
		if (c.moveToNext()) {
			b = getBook(c);
		}
		c.close();
		return b.getLoadtag();
	}
	
}
