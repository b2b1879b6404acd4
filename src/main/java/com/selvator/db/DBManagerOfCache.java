/*
 * Looks up cached files in webviewCache.db, a read-only database in the app's database folder, by
 * mapping a URL to the filepath column of its cache table. openDatabase must succeed before query
 * is called, and closeDB can be called whether or not the database opened.
 */
package com.selvator.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBManagerOfCache {

	private Context context;
	private SQLiteDatabase db;

	public DBManagerOfCache(Context context) {
		this.context = context;
	}

	/**
	 * 打开Webview缓存数据库
	 */
	public boolean openDatabase() {

		// A failed open returns false instead of throwing, and db is left unset.
		boolean openDatabaseFlag = false;

		try {
			db = SQLiteDatabase.openDatabase(context.getDatabasePath("webviewCache.db").toString(),
					null, SQLiteDatabase.OPEN_READONLY);
			openDatabaseFlag = true;
			System.out.println("成功打开webview缓存数据库");
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("打开webview缓存数据库异常");
		}

		return openDatabaseFlag;
	}

	/**
	 * 在数据库中查找所需的内容，返回值为在cache目录下的图片名
	 * 
	 * @param url
	 *            图片和文件在数据库中的标识
	 */
	public String query(String url) {

		Cursor c = queryTheCursor(url);
		String imageName = null;
		// Returns the last matching row's filepath, or null when nothing matches.
		while (c.moveToNext()) {
			imageName = c.getString(c.getColumnIndex("filepath"));
		}
		c.close();
		return imageName;
	}

	public Cursor queryTheCursor(String url) {

		String sql = "SELECT * FROM cache WHERE url = ?";
		Cursor c = db.rawQuery(sql, new String[] { url });
		return c;
	}

	public void closeDB() {

		try {
			// If the database never opened, the exception from closing is caught and a message is
			// printed.
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("缓存数据库没打开");
		}
	}
}
