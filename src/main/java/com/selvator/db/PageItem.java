/*
 * Plain data carrier with one getter and setter per column and no checks, so url, title and
 * favicon may be null and _id stays 0 until it is set.
 */
package com.selvator.db;

import android.graphics.Bitmap;

/**
 * One row of the firstPage, history and bookmark tables: _id, url, title and favicon.
 */
public class PageItem {

	private int _id;
	private String url;
	private String title;
	private Bitmap favicon;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Bitmap getFavicon() {
		return favicon;
	}

	public void setFavicon(Bitmap favicon) {
		this.favicon = favicon;
	}
}
