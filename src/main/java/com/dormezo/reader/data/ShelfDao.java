/*
 * Reads and writes rows of the leshelf table through one SQLiteDatabase given by the caller,
 * turning each row into a LeBook and back. Rows are inserted by addBook, either singly or as a
 * batch inside the transaction in add. The lookup methods read them back, each turning its cursor
 * rows into books through getBook, and the update methods change them by full or single-column
 * updates keyed on bookId. The status column splits the rows: nonzero rows make up the shelf list
 * and count, and zero rows make up the delete list. closeDB closes the shared handle, after which
 * this instance cannot query again.
 */
package com.dormezo.reader.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dormezo.reader.model.LeBook;

import java.util.ArrayList;
import java.util.List;

public class ShelfDao {
	/**
	 * Shared by every method; this class opens nothing itself and closes it only in closeDB.
	 */
	private SQLiteDatabase db;
	public ShelfDao(SQLiteDatabase DB)
	{
		this.db=DB;
	}
	/**
	 * All inserts run in one transaction. setTransactionSuccessful is reached only if every
	 * addBook returns, so an exception midway makes endTransaction roll back the whole batch.
	 * SQLiteDatabase.insert reports a rejected row by returning -1, not by throwing, so such a row
	 * does not abort the batch. An empty list commits nothing.
	 */
	public void add(List<LeBook> books) {
        db.beginTransaction();	//开始事务
        try {
                for (LeBook book : books) {
                        addBook(book);
                }
                db.setTransactionSuccessful();	//设置事务成功完成
        } finally {
                db.endTransaction();	//结束事务
        }
	}
	/**
	 * The row id returned by insert is discarded, so the caller is not told whether the row went
	 * in.
	 */
	public void addBook(LeBook book)
	{
		ContentValues values=new ContentValues();
		values.put("bookId", book.bookId);
		values.put("name", book.name);
		values.put("classify", book.classify);
		values.put("typeId", book.typeId);
		values.put("status", book.getStatus());
		values.put("loadTag",book.loadtag);
		values.put("beginchapter", book.beginchargechapter);
		values.put("introduce",book.introduce);
		values.put("lastreadchapter", book.lastreadchapter);
		values.put("isEnd", book.isEnd);
		values.put("author", book.author);
		// The stored path is path with bookId appended: path "books/" and bookId 42 give
		// "books/42". getBookByUrl must be given that joined form, and getBook returns it
		// unchanged.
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
	/**
	 * Scans the whole table and keeps the rows whose status is nonzero, in the query's order.
	 * Returns a new list, which is empty when no row qualifies.
	 */
	public List<LeBook> getBookShelfList()
	{
	        List<LeBook> bookList=new ArrayList<LeBook>();
		    Cursor c = queryTheCursor();
		    while (c.moveToNext()) {
		    	   LeBook book=getBook(c);
		    	   if(book.getStatus()!=0)
		    	    bookList.add(book);
		    	}
		    c.close();
	        return bookList;
	}
	/**
	 * Does the same full scan as getBookShelfList but keeps only the rows with status 0.
	 */
	public  List<LeBook> getBookDeleteList()
	{
		List<LeBook> bookList=new ArrayList<LeBook>();
	    Cursor c = queryTheCursor();
	    while (c.moveToNext()) {
	    	   LeBook book=getBook(c);
	    	   if(book.getStatus()==0)
	    	    bookList.add(book);
	    	}
	    c.close();
                return bookList;
	}
	/**
	 * Returns the book for the first row whose bookId matches, ignoring any further matches, or
	 * null if none matches.
	 */
	public LeBook getBookById(Integer bookId)
	{
		LeBook book=null;
		Cursor c = db.rawQuery("select * from leshelf where bookId=?", new String[]{bookId.toString()});
		if(c.moveToNext())
		  book=getBook(c);
		c.close();
		return book;
	}
	/**
	 * Matches localBookfile exactly; a null strFile throws NullPointerException at toString before
	 * the query runs.
	 */
	public LeBook getBookByFile(String strFile)
	{
		LeBook book=null;
		Cursor c = db.rawQuery("select * from leshelf where localBookfile=?", new String[]{strFile.toString()});
		if(c.moveToNext())
			book=getBook(c);
		c.close();
		return book;
	}
    public LeBook getBookByName(String bookname)
    {
    	LeBook book = null;
		Cursor c = db.rawQuery("select * from leshelf where name=?", new String[]{bookname.toString()});
		if(c.moveToNext())
		  book=getBook(c);
		c.close();
		return book;

    }
    
	/**
	 * Compares strUrl with the stored path, which addBook built as path plus bookId, so strUrl
	 * must include that suffix.
	 */
	public LeBook getBookByUrl(String strUrl) {
		LeBook book = null;
		Cursor c = db.rawQuery("select *  from leshelf where path=?",
				new String[] { strUrl.toString() });
		if (c.moveToNext())
			book = getBook(c);
		c.close();
		return book;
	}
     
    /**
     * Counts the rows whose status is not 0 by loading them all and reading the cursor's row
     * count.
     */
    public int getCount()
    {
    	Cursor c = db.rawQuery("select * from leshelf where status!=?", new String[]{"0"});
        int count = c.getCount();
        c.close();
        return count;
    }
	/**
	 * Matches the id column, not bookId, so index is a row key rather than a book id.
	 */
	public LeBook getBookByIndex(Integer index)
	{
		LeBook book=null;
		Cursor c = db.rawQuery("select * from leshelf where id=?", new String[]{index.toString()});
		if(c.moveToNext())
		  book=getBook(c);
		c.close();
		return book;
	}
	/**
	 * Maps the row at the cursor's current position, so the caller must first move the cursor onto
	 * a row; the caller also keeps ownership of the cursor. A column missing from the query gives
	 * getColumnIndex -1, and the read then throws.
	 */
	public LeBook getBook(Cursor c){
		LeBook book=new LeBook();
		book.bookId=c.getInt(c.getColumnIndex("bookId"));
		book.name=c.getString(c.getColumnIndex("name"));
		book.classify=c.getInt(c.getColumnIndex("classify"));
		book.beginchargechapter=c.getInt(c.getColumnIndex("beginchapter"));
		book.lastreadchapter=c.getString(c.getColumnIndex("lastreadchapter"));
		book.loadtag=c.getInt(c.getColumnIndex("loadTag"));
		book.typeId=c.getInt(c.getColumnIndex("typeId"));
		book.setStatus(c.getInt(c.getColumnIndex("status")));
		book.introduce=c.getString(c.getColumnIndex("introduce"));
		book.author=c.getString(c.getColumnIndex("author"));
		book.path=c.getString(c.getColumnIndex("path"));
		// price is not read from the row, so a book loaded here always has price 0, whatever
		// addBook or updateBook stored.
		book.price =0;
		book.imagePath=c.getString(c.getColumnIndex("imagePath"));
		book.thumbnail=c.getString(c.getColumnIndex("thumbnail"));
		book.charIndex=c.getInt(c.getColumnIndex("charIndex"));
		book.curPageIndex=c.getInt(c.getColumnIndex("curPageIndex"));
		book.elementIndex=c.getInt(c.getColumnIndex("elementIndex"));
		book.paragraphIndex=c.getInt(c.getColumnIndex("paragraphIndex"));
		book.totalPageCount=c.getInt(c.getColumnIndex("totalPageCount"));
		book.curProgress=c.getString(c.getColumnIndex("curProgress"));
		book.isEnd=c.getInt(c.getColumnIndex("isEnd"));
		book.recentTime=c.getInt(c.getColumnIndex("recentTime"));
		book.mediaProgress=c.getInt(c.getColumnIndex("mediaProgress"));
		book.localBookfile=c.getString(c.getColumnIndex("localBookfile"));
		book.localCoverfile=c.getString(c.getColumnIndex("localCoverfile"));
		book.bookFile=c.getString(c.getColumnIndex("bookFile"));
		return book;
	}
	/**
	 * Writes only the name column, matched on bookid; every other column keeps its stored value.
	 */
	public void update(LeBook book) {
			db.execSQL("update leshelf set name=? where bookid=?",new Object[]{ book.getName(),book.getBookId()});
	}
	/**
	 * Updates every row with this bookId. If no row has it, nothing changes. Path is written as
	 * the book holds it (read back from the row, it already ends with the bookId addBook added).
	 */
	public void updateBook(LeBook book) {
		ContentValues cv = new ContentValues();
		cv.put("status", book.getStatus());
		cv.put("charIndex", book.charIndex);//当前播放章节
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
		cv.put("loadTag",book.loadtag);
		cv.put("beginchapter", book.beginchargechapter);
		cv.put("introduce",book.introduce);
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
		// bookId is sent as its decimal string, so 42 becomes "42". bookId is not among the values
		// written, so the key itself never changes.
		db.update("leshelf", cv, "bookId = ?", new String[]{""+book.getBookId()});
	}

	/**
	 * Sets status 0 on the row and on the passed object, then deletes the row. Afterwards only the
	 * in-memory book carries status 0, and neither list query returns it.
	 */
	public void deleteBook(LeBook book){
		ContentValues cv = new ContentValues();
		cv.put("status", 0);
		book.setStatus(0);
		db.update("leshelf", cv, "bookId = ?", new String[]{""+book.getBookId()});
		db.execSQL("delete from leshelf where bookId=?", new Object[]{book.getBookId()+""});
	}
	/**
	 * Empties both leshelf and ledata with two separate deletes outside any transaction. If the
	 * second delete fails, the first has already taken effect.
	 */
	public void deleteAll() {
		db.delete("leshelf", null, null);
		db.delete("ledata", null, null);
	}

	/**
	 * Removes the rows for bookid, leaving status and the other tables untouched.
	 */
	public void delete(Integer bookid) {
		db.execSQL("delete from leshelf where bookId=?", new Object[]{bookid.toString()});
	}

	/**
	 * Returns an open cursor over every column of every row. The caller must close it, as both
	 * list methods do.
	 */
	public Cursor queryTheCursor() {
        return db.rawQuery("SELECT * FROM leshelf", null);
        }
	public void closeDB() {
		db.close();
	}

	/**
	 * Writes only loadTag, matched on bookid.
	 */
	public void updateTag(LeBook book) {
		db.execSQL("update leshelf set loadTag=? where bookid=?",new Object[]{book.getLoadtag(),book.getBookId()});
		
	}
	/**
	 * Reads loadTag from the stored row, not from the passed object. The row must exist: with no
	 * match book2 stays null and the return statement throws NullPointerException.
	 */
	public int getLoadTag(LeBook book)
	{
		LeBook book2=null;
		Cursor c=db.rawQuery("select * from leshelf where bookid=?", new String[]{book.getBookId()+""});
		if (c.moveToNext()) {
			book2=getBook(c);
		}
		c.close();
		return book2.getLoadtag(); 
	}
}
