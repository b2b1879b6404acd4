/*
 * Creates the browser's SQLite database, cyBrowser.db at version 1, with tables for home-page
 * shortcuts, in-progress downloads, the download directory, finished downloads, history and
 * bookmarks. onCreate runs only when the database file does not exist yet. It also seeds three
 * shortcut rows and a default download path. Shortcut rows go through firstItemAdd, which turns
 * each favicon Bitmap into PNG bytes for the BLOB column. The Context is kept so that seeding can
 * decode the default favicon resource.
 */
package com.selvator.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selvator.cybrowser.R;
import com.selvator.utils.CommonUtils;

import java.io.ByteArrayOutputStream;

@SuppressLint("SdCardPath")
public class DBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "cyBrowser.db";
	private static final int DATABASE_VERSION = 1;
	private Context context;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 主界面页面信息表
		db.execSQL("CREATE TABLE IF NOT EXISTS firstPage"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, title TEXT, favicon BLOB)");
		// Seeding has to follow the CREATE TABLE above, because ItemsAdd inserts into firstPage.
		ItemsAdd(db);
		// 创建正在下载文件表
		db.execSQL("CREATE TABLE IF NOT EXISTS fileDownloading"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,downloadUrl TEXT, fileName TEXT, downloadBytes INTEGER, totalBytes INTEGER)");
		// 创建下载目录选择表，默认是存到/mnt/sdcard/Cydownload中
		db.execSQL("CREATE TABLE IF NOT EXISTS downloadDir"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT)");
		// Passing null for _id lets AUTOINCREMENT assign the key, so on a new database the default
		// path becomes the first row.
		db.execSQL("insert into downloadDir(_id, path) values(null, ?)",
				new Object[] { "/mnt/sdcard/Cydownload" });
		// 创建下载完成文件表
		db.execSQL("CREATE TABLE IF NOT EXISTS downloadDoneFile"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, fileName TEXT, SizeWithUnit TEXT, downFinishTime TEXT, path TEXT, url TEXT)");
		// 创建历史表
		db.execSQL("CREATE TABLE IF NOT EXISTS history"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, title TEXT, favicon BLOB)");
		// 创建书签表
		db.execSQL("CREATE TABLE IF NOT EXISTS bookmark"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, title TEXT, favicon BLOB)");
	}

	/**
	 * With an empty body, raising DATABASE_VERSION leaves the existing tables and rows as they
	 * are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	// 为database中firstPage添加三项基本信息
	public void ItemsAdd(SQLiteDatabase db) {
		// All three shortcuts share the same default favicon, scaled by bitmapZoomBySize before it
		// is stored.
		PageItem pageItemBaidu = new PageItem();
		pageItemBaidu.setTitle("百度");
		pageItemBaidu.setUrl("www.baidu.com");
		pageItemBaidu.setFavicon(CommonUtils.bitmapZoomBySize(BitmapFactory
				.decodeResource(context.getResources(),
						R.drawable.default_favicon))); // 默认icon
		firstItemAdd("firstPage", pageItemBaidu, db);

		PageItem pageItemGoogle = new PageItem();
		pageItemGoogle.setTitle("google");
		pageItemGoogle.setUrl("www.google.com.hk");
		pageItemGoogle.setFavicon(CommonUtils.bitmapZoomBySize(BitmapFactory
				.decodeResource(context.getResources(),
						R.drawable.default_favicon))); // 默认icon
		firstItemAdd("firstPage", pageItemGoogle, db);

		PageItem pageItemQiuBai = new PageItem();
		pageItemQiuBai.setTitle("糗百");
		pageItemQiuBai.setUrl("www.qiushibaike.com");
		pageItemQiuBai.setFavicon(CommonUtils.bitmapZoomBySize(BitmapFactory
				.decodeResource(context.getResources(),
						R.drawable.default_favicon))); // 默认icon
		firstItemAdd("firstPage", pageItemQiuBai, db);
	}

	// icon传递的是bitmap 而数据库需要用的是二进制byte，第一个参数为table的名字
	public void firstItemAdd(String table, PageItem pageItem, SQLiteDatabase db) {
		// The positional insert needs a table whose columns are exactly _id, url, title and
		// favicon in that order, as firstPage, history and bookmark are.
		String sql = "insert into " + table + " values(null, ?, ?, ?)";
		db.beginTransaction();
		try {
			ByteArrayOutputStream byteOS = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument of 100 has no effect on the bytes produced.
			pageItem.getFavicon().compress(Bitmap.CompressFormat.PNG, 100,
					byteOS);
			db.execSQL(sql, new Object[] { pageItem.getUrl(),
					pageItem.getTitle(), byteOS.toByteArray() });
			db.setTransactionSuccessful();
		} finally {
			// endTransaction commits only if setTransactionSuccessful ran. If compress or execSQL
			// throws, the insert is rolled back and the exception propagates to the caller.
			db.endTransaction();
		}
	}
}
