/*
 * Reads and writes app settings stored as name/value rows in the ledata table, plus a counter held
 * in a static field and saved to shared preferences. Each getter queries its row by name. The
 * anchor and token getters insert a default row when none exists, the URL getter falls back to
 * LeReaderData's AppRootUrl without writing, and the last-book getter returns null. updateanchor
 * and updatetoken only change existing rows, so they take effect after the matching getter has
 * created the row; updatesettingdata and setlastbook insert when nothing matched.
 */
package com.dormezo.reader.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 与应用相关的设置的操作
 **/
public class ConfigDao {
	private SQLiteDatabase sqliteDB;
	/**
	 * Shared by all instances; getNBId loads it and saveNBId persists it, so values produced by
	 * counter are lost unless saveNBId runs afterwards.
	 */
	public static int nativeID;

	public ConfigDao(SQLiteDatabase db) {
		this.sqliteDB = db;

	}
	public boolean existItem(String strName) {
		return false;
	}

	public static int counter(Context context) {

		// Each call lowers the value by one before returning it, so starting from the default
		// -1000 the first call returns -1001 and the second -1002.
		nativeID--;

		return nativeID;
	}

	public static void saveNBId(Context context) {

		SharedPreferences sp = context.getSharedPreferences("couter_NBId", 0);
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt("count", nativeID);
		ed.commit();
	}

	public static void getNBId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("couter_NBId", 0);
		// -1000 is used when nothing has been saved under this key yet.
		nativeID = sp.getInt("count", -1000);
	}

	public void updateanchor(String anchor) {

		ContentValues cv = new ContentValues();
		cv.put("value", anchor);
		cv.put("name", "anchor");
		// Changes nothing when no anchor row exists yet; getanchor is what creates it.
		sqliteDB.update("ledata", cv, "name = ?", new String[] { "anchor" });

	}

	public String getanchor() {
		String anchor;
		Cursor c = sqliteDB.rawQuery("select * from ledata where name=?",
				new String[] { "anchor" });
		c.moveToFirst();
		if (c.getCount() == 0) {
			anchor = "20010101020305";
			ContentValues cv = new ContentValues();
			cv.put("value", anchor);
			cv.put("name", "anchor");
			sqliteDB.insert("ledata", null, cv);
		} else
			anchor = c.getString(c.getColumnIndex("value"));
		c.close();
		return anchor;
	}

	public void updatesettingdata(String url) {
		ContentValues cv = new ContentValues();
		cv.put("value", url);
		cv.put("name", "url");
		int n = sqliteDB.update("ledata", cv, "name = ?",
				new String[] { "url" });

		// update returns the number of rows changed; zero means there is no url row yet, so one is
		// inserted.
		if (n == 0)
			sqliteDB.insert("ledata", null, cv);

	}

	public String getsettingdata() {
		String url;
		Cursor c = sqliteDB.rawQuery("select * from ledata where name=?",
				new String[] { "url" });
		c.moveToFirst();
		if (c.getCount() == 0) {
			url = LeReaderData.getInstance().AppRootUrl;
		} else {
			url = c.getString(c.getColumnIndex("value"));
		}
		c.close();
		return url;
	}

	public void setlastbook(String lastbook){
		Cursor c = sqliteDB.rawQuery("select * from ledata where name=?",
				new String[] { "lastbook" });
		c.moveToFirst();

		ContentValues cv = new ContentValues();
		cv.put("value", lastbook);
		cv.put("name", "lastbook");
		// The cursor is used only for its row count, which picks insert for a first save and
		// update afterwards.
		if  (c.getCount() == 0) {
			sqliteDB.insert("ledata", null, cv);
		}else {
			sqliteDB.update("ledata", cv, "name = ?",
					new String[] { "lastbook" });
		}
		c.close();
	}

	public String getlastbook() {
		String lastbook;
		Cursor c = sqliteDB.rawQuery("select * from ledata where name=?",
				new String[] { "lastbook" });
		c.moveToFirst();
		if (c.getCount() == 0) {
			lastbook = null;
		} else
			lastbook = c.getString(c.getColumnIndex("value"));
		c.close();
		return lastbook;
	}

	public String getaccess_Token() {
		String token;
		Cursor c = sqliteDB.rawQuery("select * from ledata where name=?",
				new String[] { "token" });
		c.moveToFirst();
		if (c.getCount() == 0) {
			token = "YOUR_DEFAULT_TOKEN";
			ContentValues cv = new ContentValues();
			cv.put("value", token);
			cv.put("name", "token");
			sqliteDB.insert("ledata", null, cv);
		} else
			token = c.getString(c.getColumnIndex("value"));
		c.close();
		return token;
	}

	public void updatetoken(String token) {
		ContentValues cv = new ContentValues();
		cv.put("value", token);
		cv.put("name", "token");
		sqliteDB.update("ledata", cv, "name = ?",
				new String[] { "token" });

	}
}
