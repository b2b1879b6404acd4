/*
 * Stores a browser's start-page entries, history, bookmarks and download records in one SQLite
 * database, through a single writable handle opened in the constructor and shared by every method
 * until closeDB. The firstPage, history and bookmark tables use the same row shape (url, title,
 * favicon), so their add, query and delete methods pass the table name to shared helpers. Favicons
 * are written as PNG blobs and decoded back into Bitmaps when read. Download progress rows are
 * keyed by URL plus file name, finished downloads go to their own table, and the download folder
 * is kept in row 1 of downloadDir.
 */
package com.selvator.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DBManager {

	private DBHelper helper;
	private SQLiteDatabase db;

	public DBManager(Context context) {

		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
		// Prints the database file path to standard output each time a manager is built.
		System.out.println("cyBrowser.db==>" + db.getPath());
	}

	/*****************************************
	 * firstItem begin定义网络浏览器首页item的操作Item首先添加，然后其favicon和title根据网络解析完成后再更新数据库
	 ******************************************/
	public void firstItemAdd(PageItem pageItem, Bitmap defaultBmp) {

		// Start-page entries use the same insert as history and bookmarks, so defaultBmp is stored
		// when the page has no favicon yet.
		bookmarkAndHistoryAdd("firstPage", pageItem, defaultBmp);
	}

	public void firstItemUpdateFavion(Bitmap favicon, int _id) {

		// A null favicon leaves the row untouched, so this can be called before a favicon is
		// available.
		if (favicon != null) {

			ByteArrayOutputStream byteOS = new ByteArrayOutputStream();
			favicon.compress(CompressFormat.PNG, 100, byteOS);

			String sql = "UPDATE firstPage SET favicon = ? WHERE _id = ?";
			db.execSQL(sql, new Object[] { byteOS.toByteArray(), _id });
		}
	}

	public void firstItemUpdateTitle(String title, int _id) {

		String sql = "UPDATE firstPage SET title = ? WHERE _id = ?";
		db.execSQL(sql, new Object[] { title, _id });
	}

	public void firstItemUpdateAll(Bitmap favicon, String title, String url,
			int _id) {

		// favicon must be non-null here, because it is compressed with no check.
		ByteArrayOutputStream byteOS = new ByteArrayOutputStream();
		favicon.compress(CompressFormat.PNG, 100, byteOS);

		String sql = "UPDATE firstPage SET favicon = ? , title = ? , url = ? WHERE _id = ?";
		db.execSQL(sql, new Object[] { byteOS.toByteArray(), title, url, _id });
	}

	public void firstItemDelete(int _id) {

		String sql = "DELETE from firstPage WHERE _id = ?";
		// An Integer array works because execSQL takes its bind arguments as an Object array.
		db.execSQL(sql, new Integer[] { _id });
	}

	public List<PageItem> firstItemQuery() {

		ArrayList<PageItem> pageItems = new ArrayList<PageItem>();
		Cursor c = queryTheCursor("firstPage");
		while (c.moveToNext()) {
			PageItem pageItem = new PageItem();
			// This query copies _id into each PageItem, so callers can later update or delete a
			// start-page row by id; bookmarkAndHistoryQuery does not set it.
			pageItem.set_id(c.getInt(c.getColumnIndex("_id")));
			pageItem.setUrl(c.getString(c.getColumnIndex("url")));
			pageItem.setTitle(c.getString(c.getColumnIndex("title")));

			byte[] in = c.getBlob(c.getColumnIndex("favicon"));
			// Every row needs a non-null favicon blob, since in.length is read straight away;
			// bookmarkAndHistoryAdd always writes one.
			Bitmap favicon = BitmapFactory.decodeByteArray(in, 0, in.length);
			pageItem.setFavicon(favicon);
			pageItems.add(pageItem);
		}
		c.close();
		return pageItems;
	}

	public Cursor queryTheCursor(String table) {

		// The table name is joined into the SQL text rather than bound, so callers pass one of the
		// fixed table names used in this class.
		String sql = "SELECT * FROM " + table;
		Cursor c = db.rawQuery(sql, null);
		return c;
	}

	/*****************************************
	 * firstItem end
	 ******************************************/

	/*****************************************
	 * downloadProgress begin定义下载文件过程中的一些操作
	 ******************************************/
	public int getDownloadedLength(String url, String fileName) {

		// Stays 0 when no row matches, so a new download starts at byte 0; if several rows match,
		// the last row read wins.
		int downloadedLength = 0;

		String sql = "SELECT downloadBytes FROM fileDownloading WHERE downloadUrl=? AND fileName=?";
		Cursor cursor = db.rawQuery(sql, new String[] { url, fileName });
		while (cursor.moveToNext()) {
			downloadedLength = cursor.getInt(0);
		}
		cursor.close();

		return downloadedLength;
	}

	public void saveDownloading(String url, String fileName,
			int downloadBytes, int totalBytes) {

		String sql = "INSERT INTO fileDownloading(downloadUrl, fileName, downloadBytes, totalBytes) VALUES(?,?,?,?)";
		// No check for an existing row with the same URL and file name, so a second call adds
		// another row.
		db.execSQL(sql, new Object[] { url, fileName, downloadBytes, totalBytes });
	}

	public void updateDownloading(int cursize, String fileName, String url) {

		String sql = "UPDATE fileDownloading SET downloadBytes=? WHERE fileName=? AND downloadUrl=?";
		// The byte count is bound as text, through cursize + "".
		db.execSQL(sql, new String[] { cursize + "", fileName, url });
	}

	public void deleteDownloading(String url, String fileName) {

		String sql = "DELETE FROM fileDownloading WHERE downloadUrl=? AND fileName=?";
		db.execSQL(sql, new Object[] { url, fileName });
	}

	public Cursor getTotalAndDownloadBytes(String url, String fileName) {

		String sql = "SELECT downloadBytes, totalBytes FROM fileDownloading WHERE downloadUrl=? AND fileName=?";
		// 返回游标对象
		Cursor cursor = db.rawQuery(sql, new String[] { url, fileName });

		// The caller owns this cursor and must close it.
		return cursor;
	}

	public void setDownloadDir(String downloadDir) {

		// Only the row with _id 1 is changed; if that row is missing, the UPDATE matches nothing
		// and no path is stored.
		String sql = "UPDATE downloadDir SET path = ? WHERE _id = ?";
		db.execSQL(sql, new Object[] { downloadDir, 1 });
	}

	public String getDownloadDir() {

		// An empty table gives an empty string; with several rows, the last path read wins.
		String Dir = "";
		Cursor c = queryTheCursor("downloadDir");
		while (c.moveToNext()) {
			Dir = c.getString(c.getColumnIndex("path"));
		}
		c.close();
		return Dir;
	}

	public void saveDoneInfo(String fileName, String SizeWithUnit,
			String downFinishTime, String path, String url) {
		// Values are positional: the first column gets null, then file name, size, finish time,
		// path and url, in the table's column order.
		String sql = "INSERT INTO downloadDoneFile VALUES(null, ?, ?, ?, ?, ?)";
		db.execSQL(sql, new Object[] { fileName, SizeWithUnit, downFinishTime,
				path, url });
	}

	public ArrayList<HashMap<String, String>> getDoneInfo() {

		ArrayList<HashMap<String, String>> doneInfo = new ArrayList<HashMap<String, String>>();

		Cursor c = queryTheCursor("downloadDoneFile");
		while (c.moveToNext()) {

			// The map keys differ from the column names, so readers of this list must use these
			// keys.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("downloadDoneFileName",
					c.getString(c.getColumnIndex("fileName")));
			map.put("downloadDoneFileSize",
					c.getString(c.getColumnIndex("SizeWithUnit")));
			map.put("downloadDoneFileFinishTime",
					c.getString(c.getColumnIndex("downFinishTime")));
			map.put("downloadDoneFilePath",
					c.getString(c.getColumnIndex("path")));
			map.put("downloadDoneFileUrl", c.getString(c.getColumnIndex("url")));
			doneInfo.add(map);
		}
		c.close();
		return doneInfo;
	}

	public void deleteDoneInfoOne(String downFinishTime) {

		// The finish-time string serves as the key, so every row with the same time string is
		// deleted together.
		String sql = "DELETE FROM downloadDoneFile WHERE downFinishTime = ?";
		db.execSQL(sql, new Object[] { downFinishTime });
	}

	public void deleteDoneInfoAll() {

		String sql = "DELETE FROM downloadDoneFile";
		db.execSQL(sql, new Object[] {});
	}

	/*****************************************
	 * downloadProgress end
	 ******************************************/

	/*****************************************
	 * history begin定义网络浏览器历史操作
	 ******************************************/
	public void historyAdd(PageItem pageItem, Bitmap defaultBmp) {
		bookmarkAndHistoryAdd("history", pageItem, defaultBmp);
	}

	public int historyIdExistsOrNot(String url) {
		return bookmarkAndHistoryIdExistsOrNot("history", url);
	}

	public void historyDelete(String url) {
		bookmarkAndHistoryDelete("history", url);
	}

	public void historyDeleteAll() {
		bookmarkAndHistoryDeleteAll("history");
	}

	public List<PageItem> historyQuery() {
		return bookmarkAndHistoryQuery("history");
	}

	/*****************************************
	 * history end
	 ******************************************/

	/*****************************************
	 * bookmark begin定义网络浏览器书签操作
	 ******************************************/
	public void bookmarkAdd(PageItem pageItem, Bitmap defaultBmp) {
		bookmarkAndHistoryAdd("bookmark", pageItem, defaultBmp);
	}

	public int bookmarkIdExistsOrNot(String url) {
		return bookmarkAndHistoryIdExistsOrNot("bookmark", url);
	}

	public void bookmarkDelete(String url) {
		bookmarkAndHistoryDelete("bookmark", url);
	}

	public void bookmarkDeleteAll() {
		bookmarkAndHistoryDeleteAll("bookmark");
	}

	public List<PageItem> bookmarkQuery() {
		return bookmarkAndHistoryQuery("bookmark");
	}

	public void bookmarkUpdateTitle(String title, String url) {
		// Renames every bookmark row that has this URL.
		String sql = "UPDATE bookmark SET title = ? WHERE url = ?";
		db.execSQL(sql, new Object[] { title, url });
	}

	/*****************************************
	 * bookmark end
	 ******************************************/

	public void bookmarkAndHistoryAdd(String table, PageItem pageItem,
			Bitmap defaultBmp) {
		// Values after the leading null go in as url, title, favicon, matching the columns that
		// bookmarkAndHistoryQuery reads by name.
		String sql = "INSERT INTO " + table + " VALUES(null, ?, ?, ?)";

		ByteArrayOutputStream byteOS = new ByteArrayOutputStream();
		Bitmap bmp = pageItem.getFavicon();
		// defaultBmp must be non-null whenever the page has no favicon.
		if (bmp != null) {
			bmp.compress(CompressFormat.PNG, 100, byteOS);
		} else {
			defaultBmp.compress(CompressFormat.PNG, 100, byteOS);
		}

		db.execSQL(sql, new Object[] { pageItem.getUrl(), pageItem.getTitle(),
				byteOS.toByteArray() });
	}

	public List<PageItem> bookmarkAndHistoryQuery(String table) {

		ArrayList<PageItem> pageItems = new ArrayList<PageItem>();
		Cursor c = queryTheCursor(table);
		while (c.moveToNext()) {
			PageItem pageItem = new PageItem();
			pageItem.setUrl(c.getString(c.getColumnIndex("url")));
			pageItem.setTitle(c.getString(c.getColumnIndex("title")));

			byte[] in = c.getBlob(c.getColumnIndex("favicon"));
			Bitmap favicon = BitmapFactory.decodeByteArray(in, 0, in.length);
			pageItem.setFavicon(favicon);
			pageItems.add(pageItem);
		}
		c.close();
		return pageItems;
	}

	public void bookmarkAndHistoryDelete(String table, String url) {

		String sql = "DELETE from " + table + " WHERE url = ?";
		db.execSQL(sql, new Object[] { url });
	}

	public void bookmarkAndHistoryDeleteAll(String table) {

		String sql = "DELETE from " + table;
		db.execSQL(sql, new Object[] {});
	}

	public int bookmarkAndHistoryIdExistsOrNot(String table, String url) {

		int result = 0;

		String sql = "SELECT * FROM " + table + " WHERE url = ?";
		Cursor c = db.rawQuery(sql, new String[] { url });
		// Returns 1 only for exactly one match; a URL added twice gives a count of 2, so the
		// result is 0, the same as for a URL that is absent.
		if (c.getCount() == 1) {
			result = 1;
		}
		c.close();

		return result;
	}

	public void closeDB() {
		// Every other method uses this handle, so none can be called after this one.
		db.close();
	}
}
