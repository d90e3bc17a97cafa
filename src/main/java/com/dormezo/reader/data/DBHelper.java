/*
 * Opens the app's SQLite database through one shared helper and defines its tables: shelf,
 * name/value settings, orders, chapters and a download log. setContext must be called before the
 * first getInstance, because getInstance builds the helper from the stored context and opens a
 * writable database at once. releaseInstance closes that database and clears the instance, so the
 * next getInstance opens it again. On a version change, onUpgrade rebuilds the chapterlist table:
 * it renames the table, creates it fresh and copies back the columns it had before.
 */
package com.dormezo.reader.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

public class DBHelper extends SQLiteOpenHelper{


	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on databases created with a lower
	 * version.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_NAME = "lereader.db";
	private SQLiteDatabase sqldb;
	
	private static Context sContext = null;

	private static DBHelper dbHelper = null;

	/**
	 * Must run before the first getInstance, which passes this context to the constructor.
	 */
	public static void setContext(Context context){
		sContext = context;
		}
	
	public static DBHelper getInstance(){
		if( dbHelper == null ){
			dbHelper = new DBHelper(sContext);
			dbHelper.openDb();
		}
		return dbHelper;
	}
	
	/**
	 * Clearing the field after closing makes the next getInstance build a new helper and reopen
	 * the database.
	 */
	public static void releaseInstance(){
		if( dbHelper != null ){
			dbHelper.closeDb();
		}
		dbHelper = null;
	}
	
	public DBHelper(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	/**
	 * Runs only when the database file is first created; IF NOT EXISTS leaves any table that
	 * already exists untouched.
	 */
	@Override
	public void onCreate(SQLiteDatabase db){
	  //创建书架表
	  db.execSQL("CREATE TABLE IF NOT EXISTS leshelf"
				+ "(bookId INTEGER," + "classify INTEGER," + "beginchapter INTEGER," + "name VARCHAR(255),"
				+ "typeId INTEGER,"+ "status INTEGER,"
				+ "introduce TEXT,"
				+ "author VARCHAR(255)," 
				+ "path VARCHAR(255),"
				+ "price INTEGER,"
				+ "imagePath VARCHAR(255),"
				+ "thumbnail VARCHAR(255),"
				+ "charIndex INTEGER,"
				+ "curPageIndex INTEGER,"
				+ "lastreadchapter VARCHAR(255),"
				+ "elementIndex INTEGER,"
				+ "paragraphIndex INTEGER,"
				+ "totalPageCount INTEGER,"
				+ "curProgress VARCHAR(255),"
				+ "mediaProgress INTEGER,"
				+ "localBookfile VARCHAR(255)," 
				+ "localCoverfile VARCHAR(255)," 
				+ "loadTag INTEGER,"
				+ "recentTime  INTEGER," 
				+ "isEnd  INTEGER,"
				+ "bookFile VARCHAR(255)" + ")");
	    //创建配置表
	    db.execSQL("CREATE TABLE IF NOT EXISTS ledata"
			       + "(id  INTEGER PRIMARY KEY AUTOINCREMENT, "
			       + "name VARCHAR, " 
			       + "value VARCHAR" + ")");
	    //创建订单表
	    db.execSQL("CREATE TABLE IF NOT EXISTS leorder" 
				+ "(unit VARCHAR(255)," 
				+ "discountPrice INTEGER,"
				+ "number INTEGER,"
				+ "category VARCHAR(255),"
				+ "price INTEGER,"
				+ "goodsName VARCHAR(255),"
				+ "orderId INTEGER" + ")");
	    
	    //创建章节表
	  db.execSQL("CREATE TABLE IF NOT EXISTS chapterlist" 
				+ " (bookId INTEGER,"
				+ "ChapterId INTEGER," 
				+ "ChapterNum INTEGER," 
				+ "ChapterName VARCHAR(255),"
				+ "ChapterUrl VARCHAR(255),"
				+ "progress VARCHAR(255),"
				+ "ChapterElementProgress INTEGER,"
				+ "IsFree INTEGER,"
				+ "ChapterPrice INTEGER,"
				+ "LocalChapterfilePath VARCHAR(255),"
				+ "ChapterProgress INTEGER,"
				+ "ChapterStatus INTEGER" + ")");
	  //创建下载记录表
	   db.execSQL("CREATE TABLE IF NOT EXISTS filedownlog " 
				+ "(id integer primary key autoincrement, downpath varchar(100), threadid INTEGER, downlength INTEGER)");
	   }

	@Override
	public void onOpen(SQLiteDatabase db){
		super.onOpen(db);
		
		}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		if (oldVersion != newVersion) {
			// upgradeTables数据库表结构
			String[] colunName =getColumnNames(db, "chapterlist");
			upgradeTables(db, "chapterlist",colunName);
		} else {
			db.execSQL("ALTER TABLE leshelf ADD COLUMN other STRING");
		}
		}
	
	private boolean openDb(){
		// getWritableDatabase creates or upgrades the file as needed, and that is when onCreate or
		// onUpgrade runs.
		sqldb = getWritableDatabase();
		return sqldb == null;
		}

	private void closeDb(){
		sqldb.close();
		sqldb = null;
	}
	
	public SQLiteDatabase getSqldb(){
		return sqldb;
		}
	
	/**
	 * 获取目标表所有字段名
	 * @param tableName
	 * @return：返回字段集合
	 */
	protected String[] getColumnNames(SQLiteDatabase db,String tableName) {	
		String[] columnNames = null;
		Cursor c = null;
		try {
			c = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);			
			if (null != c) {
				int columnIndex = c.getColumnIndex("name");
				if (-1 == columnIndex) {
					return null;
				}			
				int index = 0;
				columnNames = new String[c.getCount()];
				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
					columnNames[index] = c.getString(columnIndex);
					index++;
				}
			}		
		} catch (Exception e) {
			e.printStackTrace();
			
		} finally {
			c.close();
		}	
		return columnNames;
	}
	
	/**
	 * 升级指定数据库表
	 * @param db
	 * @param tableName：表名
	 * @param columns：原表字段名
	 */
	protected void upgradeTables(SQLiteDatabase db,String tableName, String[] columns) {		
		try {
			// Rename, create and copy run in one transaction; if any step throws,
			// setTransactionSuccessful is skipped and endTransaction rolls all of them back. The
			// exception is only printed, so the old table stays as it was.
			db.beginTransaction();
			//将原表重命名为备份表
			String tempTableName = tableName + "_temp";
			StringBuilder tempTableStringBuilder = new StringBuilder();	
			tempTableStringBuilder.append("ALTER TABLE " + tableName + " RENAME TO " + tempTableName);	
			String tempStr = tempTableStringBuilder.toString();	
			db.execSQL(tempStr);
			tempTableStringBuilder = null;
			tempStr = null;		
			//创建新表
			db.execSQL("CREATE TABLE IF NOT EXISTS chapterlist" 
					+ " (bookId INTEGER,"
					+ "ChapterId INTEGER," 
					+ "ChapterNum INTEGER," 
					+ "ChapterName VARCHAR(255),"
					+ "ChapterUrl VARCHAR(255),"
					+ "progress VARCHAR(255) ,"
					+ "ChapterElementProgress INTEGER,"
					+ "IsFree INTEGER,"
					+ "ChapterPrice INTEGER,"
					+ "LocalChapterfilePath VARCHAR(255),"
					+ "ChapterProgress INTEGER," 
					+ "ChapterStatus INTEGER" + ")");
			//把原表数据按原字段名复制到新表
			String cols = TextUtils.join(",", columns);
			// Only the old column names are copied; for old columns bookId and ChapterId this runs
			// INSERT INTO chapterlist (bookId,ChapterId) SELECT bookId,ChapterId FROM
			// chapterlist_temp, and any other new column gets its default.
			db.execSQL("INSERT INTO " + tableName + " (" + cols + ") SELECT " + cols + " FROM " + tempTableName);
			//删除备份表
			tempTableStringBuilder = new StringBuilder();		
			tempTableStringBuilder.append("DROP TABLE IF EXISTS " + tempTableName);
			 tempStr = tempTableStringBuilder.toString();
			db.execSQL(tempStr);
			db.setTransactionSuccessful();	
		} catch (SQLException e) {
			e.printStackTrace();	
		} catch (Exception e) {
			e.printStackTrace();		
		}finally{
			db.endTransaction();
		}		
	}
}
