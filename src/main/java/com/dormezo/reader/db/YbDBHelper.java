package com.dormezo.reader.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

public class YbDBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "lereader.db";
    /**
     * Raising this makes existing installs run onUpgrade with their old version on the next open.
     */
    private static final int DATABASE_VERSION = 2;
    private SQLiteDatabase sqldb;
    /**
     * Static, so it must hold a context that lives as long as the process; the instance built in
     * getInstance uses it.
     */
    private static Context sContext = null;
    private static YbDBHelper dbHelper = null;
    
    public static void setContext(Context context) {
        sContext = context;  
    }
    
    /**
     * Only the first call builds and opens the helper; later calls return the same object until
     * releaseInstance clears it.
     */
    public static YbDBHelper getInstance() {
    	if (dbHelper == null) {
    		dbHelper = new YbDBHelper(sContext);
    		dbHelper.openDb();
    	}
    	
    	return dbHelper;
    }
    
    /**
     * Closes the open database and drops the instance, so the next getInstance builds a new one.
     */
    public static void releaseInstance() {
    	if (dbHelper != null) {
    		dbHelper.closeDb();
    	}
    	
    	dbHelper = null;
    }
    public YbDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqldb) {
        // CREATE TABLE IF NOT EXISTS makes each of the five statements here harmless if the table
        // is already there.
        sqldb.execSQL("CREATE TABLE IF NOT EXISTS " + "leshelf" + "("
        		+ "bookId" + " INTEGER,"
        		+ "classify" + " INTEGER,"
        		+ "beginchapter" + " INTEGER,"
        		+ "name" + " VARCHAR(255),"
        		+ "typeId" + " INTEGER,"
        		+ "status" + " INTEGER,"
        		+ "introduce" + " TEXT,"
        		+ "author" + " VARCHAR(255),"
        		+ "path" + " VARCHAR(255),"
        		+ "price" + " INTEGER,"
        		+ "imagePath" + " VARCHAR(255),"
        		+ "thumbnail" + " VARCHAR(255),"
        		+ "charIndex" + " INTEGER,"
        		+ "curPageIndex" + " INTEGER,"
        		+ "lastreadchapter" + " VARCHAR(255),"
        		+ "elementIndex" + " INTEGER,"
        		+ "paragraphIndex" + " INTEGER,"
        		+ "totalPageCount" + " INTEGER,"
        		+ "curProgress" + " VARCHAR(255),"
        		+ "mediaProgress" + " INTEGER,"
        		+ "localBookfile" + " VARCHAR(255),"
        		+ "localCoverfile" + " VARCHAR(255),"
        		+ "loadTag" + " INTEGER,"
        		+ "recentTime" + "  INTEGER,"
        		+ "isEnd" + "  INTEGER,"
        		+ "bookFile"+ " VARCHAR(255))");

		// name has no unique constraint, so ledata keeps one row per setting only because
		// YbConfigDao checks before inserting.
		sqldb.execSQL("CREATE TABLE IF NOT EXISTS " + "ledata" + "(id  INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR, value VARCHAR)");
		sqldb.execSQL("CREATE TABLE IF NOT EXISTS " + "leorder" + "("
        		+ "unit" + " VARCHAR(255),"
        		+ "discountPrice" + " INTEGER,"
        		+ "number" + " INTEGER,"
        		+ "category" + " VARCHAR(255),"
        		+ "price" + " INTEGER,"
        		+ "goodsName" + " VARCHAR(255),"
        		+ "orderId" + " INTEGER"+")");
		sqldb.execSQL("CREATE TABLE IF NOT EXISTS " + "chapterlist" + " ("
        		+ "bookId" + " INTEGER,"
        		+ "ChapterId" + " INTEGER,"
        		+ "ChapterNum" + " INTEGER,"
        		+ "ChapterName" + " VARCHAR(255),"
        		+ "ChapterUrl" + " VARCHAR(255),"
        		+ "progress" + " VARCHAR(255),"
        		+ "ChapterElementProgress" + " INTEGER,"
        		+ "IsFree" + " INTEGER,"
        		+ "ChapterPrice" + " INTEGER,"
        		+ "LocalChapterfilePath" + " VARCHAR(255),"
        		+ "ChapterProgress" + " INTEGER,"
        		+"ChapterStatus"+" INTEGER"+ ")");

		sqldb.execSQL("CREATE TABLE IF NOT EXISTS filedownlog"
				+ " (id integer primary key autoincrement, downpath varchar(100), threadid INTEGER, downlength INTEGER)");

		
    }

    @Override
    public void onOpen(SQLiteDatabase db){
    	super.onOpen(db);
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// Rebuilds chapterlist so its rows survive the schema below; the column list is taken
    	// before the rename so it names the old columns.
    	if (oldVersion != newVersion) {
            String[] colunName = getColumnNames(db, "chapterlist");
            upgradeTables(db, "chapterlist", colunName);
		}
    	else {
    		db.execSQL("ALTER TABLE " + "leshelf" + " ADD COLUMN other STRING");
		}
    }
    private boolean openDb() {
    	// Opens or creates the file, running onCreate or onUpgrade first when needed.
    	sqldb = getWritableDatabase();
		if(null == sqldb)
			return true;
		return false;
    }
	private void closeDb() {
		sqldb.close();	
		sqldb = null;
	}
    public SQLiteDatabase getSqldb(){
    	// Returns the handle opened by openDb, or null after closeDb.
    	return sqldb;
    }
    protected String[] getColumnNames(SQLiteDatabase db, String tableName) {
        String[] columnNames = null;
        Cursor c = null;
 
        try {
            // table_info gives one row per column with the column name in its name field, so row
            // count equals column count; the current chapterlist gives 12 names.
            c = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            if (null != c) {
                int columnIndex = c.getColumnIndex("name");
                if (-1 != columnIndex) {
                    int index = 0;
                    columnNames = new String[c.getCount()];
                    for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                            columnNames[index] = c.getString(columnIndex);
                        index++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed in finally whether or not reading succeeded; an exception
            // leaves the array null or partly filled.
            c.close();
        }
        
        return columnNames;
    }
 
    protected void upgradeTables(SQLiteDatabase db, String tableName,
            String[] columns) {
        try {
            // Rename, create, copy and drop run in one transaction, so if any statement throws,
            // the catch skips setTransactionSuccessful and endTransaction rolls all of them back,
            // leaving the old table as it was.
            db.beginTransaction();
            String sql;
            
            String tempTableName = tableName + "_temp";
            sql = "ALTER TABLE " + tableName + " RENAME TO "
                    + tempTableName;
            db.execSQL(sql);
            
	        // The new table is always created under the chapterlist schema, so this rebuild fits
	        // the chapterlist call in onUpgrade.
	        db.execSQL("CREATE TABLE IF NOT EXISTS " + "chapterlist" + " ("
	        		+ "bookId" + " INTEGER,"
	        		+ "ChapterId" + " INTEGER,"
	        		+ "ChapterNum" + " INTEGER,"
	        		+ "ChapterName" + " VARCHAR(255),"
	        		+ "ChapterUrl" + " VARCHAR(255),"
	        		+ "progress" + " VARCHAR(255) ,"
	        		+ "ChapterElementProgress" + " INTEGER,"
	        		+ "IsFree" + " INTEGER,"
	        		+ "ChapterPrice" + " INTEGER,"
	        		+ "LocalChapterfilePath" + " VARCHAR(255),"
	        		+ "ChapterProgress" + " INTEGER,"
	        		+"ChapterStatus"+" INTEGER"+ ")");
            // The old rows go into the new table by their column names.
            sql = "INSERT INTO " + tableName + " (" + TextUtils.join(",", columns) + ") SELECT "
                    + TextUtils.join(",", columns) + " FROM " + tempTableName;
            // Every old column name must exist in the new table, or this INSERT fails and the
            // whole upgrade rolls back.
            db.execSQL(sql);
            
            sql = "DROP TABLE IF EXISTS " + tempTableName;
            db.execSQL(sql);
            
            db.setTransactionSuccessful();  
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
