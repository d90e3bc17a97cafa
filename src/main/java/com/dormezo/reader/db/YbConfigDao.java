/*
 * Keeps app settings as name/value rows in the SQLite table ledata: the anchor, the url setting,
 * the last book and the token, plus a numeric id counter held in a static field and saved to
 * SharedPreferences. The readers for anchor and token insert a default row when none exists, and
 * the matching update methods only change an existing row. So getanchor or getaccess_Token must
 * run once before updateanchor or updatetoken, or the update changes nothing. The url and
 * last-book writers insert or update themselves.
 */
package com.dormezo.reader.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dormezo.reader.data.YbReaderData;

public class YbConfigDao {

	private SQLiteDatabase sqliteDB = null;
	public YbConfigDao(SQLiteDatabase sqliteDB) {
		this.sqliteDB = sqliteDB;
	}

	public boolean existItem(String strName) {
		return false;
	}
	
	   /*
     * 顺序递减传出
     */
    public static int nativeID;

    /**
     * Example: after getNBId with nothing stored, nativeID is -1000, so the first call returns
     * -1001 and the next -1002.
     */
    public static int counter(Context context) {
        nativeID--;
        return nativeID;
    }
    
    /**
     * Must run after counter calls for the new value to outlast the process; without it the next
     * getNBId reloads the old number.
     */
    public static void saveNBId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("couter_NBId",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt("count", nativeID);
        ed.commit();
    }

    public static void getNBId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("couter_NBId",
                Context.MODE_PRIVATE);
        nativeID = sp.getInt("count", -1000);
    }

	public void updateanchor(String anchor) {

		ContentValues cv = new ContentValues();
		cv.put("value", anchor);
		cv.put("name", "anchor");
		// Touches only an existing row named anchor; with no such row nothing is written.
		sqliteDB.update("ledata", cv, "name = ?",
				new String[] { "anchor" });
	}

	public String getanchor() {
		Cursor cursor = sqliteDB.rawQuery("select * from ledata where "
				+ "name" + "=?", new String[] { "anchor" });
		String strvalue;
		cursor.moveToFirst();
		// The first read creates the row with a default value, which later updateanchor calls
		// depend on.
		if ((cursor.getCount() == 0)) {
			strvalue = "20010101020305";
			ContentValues cv = new ContentValues();
			cv.put("value", strvalue);
			cv.put("name", "anchor");

			sqliteDB.insert("ledata", null, cv);
		} else {
			strvalue = cursor.getString(cursor.getColumnIndex("value"));
		}
		cursor.close();
		return strvalue;

	}
	public void updatesettingdata(String url) {

		ContentValues cv = new ContentValues();
		cv.put("value", url);
		cv.put("name", "url");
		// update returns the number of rows changed; zero means no url row yet, so the same values
		// are inserted instead.
		int n = sqliteDB.update("ledata", cv, "name = ?",
					new String[] { "url" });

		if (n == 0) {
			sqliteDB.insert("ledata", null, cv);
		}
	
	}

	public String getsettingdata() {
		Cursor cursor = sqliteDB.rawQuery("select * from ledata where "
				+ "name"
				+ "=?", new String[] { "url" });
		String url;

		cursor.moveToFirst();
		// With no stored row this returns YbReaderData's AppRootUrl and writes nothing, so later
		// reads keep falling back until updatesettingdata runs.
		if ((cursor.getCount() == 0)) {

			url = YbReaderData.getInstance().AppRootUrl;
			
		} else {

			url = cursor.getString(cursor.getColumnIndex("value"));
		}
		cursor.close();
		return url;

	}

	public void setlastbook(String lastbook) {
		Cursor cursor = sqliteDB.rawQuery("select * from ledata where "
				+ "name" + "=?", new String[] { "lastbook" });

		cursor.moveToFirst();
		ContentValues cv = new ContentValues();
		cv.put("value", lastbook);
		cv.put("name", "lastbook");
		// A query decides insert or update here, so repeated calls keep one lastbook row.
		if ((cursor.getCount() == 0)) {
			sqliteDB.insert("ledata", null, cv);

		} else {
			sqliteDB.update("ledata", cv, "name = ?",
					new String[] { "lastbook" });
		}
		cursor.close();

	}

	public String getlastbook() {
		Cursor cursor = sqliteDB.rawQuery("select * from ledata where "
				+ "name"
				+ "=?", new String[] { "lastbook" });
		String lastbook;
		cursor.moveToFirst();
		if ((cursor.getCount() == 0)) {

			// Callers get null until setlastbook has stored a value.
			lastbook = null;

		} else {
			lastbook = cursor.getString(cursor.getColumnIndex("value"));
		}
		cursor.close();
		return lastbook;

	}
	public String getaccess_Token() {
		Cursor cursor = sqliteDB.rawQuery("select * from ledata where "
				+ "name" + "=?", new String[] { "token" });
		String strvalue;
		cursor.moveToFirst();
		// As with the anchor, the first read stores a default token row so that updatetoken has a
		// row to change.
		if ((cursor.getCount() == 0)) {
			strvalue = "YOUR_ACCESS_TOKEN";
			ContentValues cv = new ContentValues();
			cv.put("value", strvalue);
			cv.put("name", "token");

			sqliteDB.insert("ledata", null, cv);
		} else {
			strvalue = cursor.getString(cursor.getColumnIndex("value"));
		}
		cursor.close();
		return strvalue;
	

	}

	public void updatetoken(String token) {
		ContentValues cv = new ContentValues();
		cv.put("value", token);
		cv.put("name", "token");
		// Only changes an existing token row; zero rows are affected if getaccess_Token has never
		// run.
		sqliteDB.update("ledata", cv, "name = ?",
					new String[] { "token" });
	

	}

}
