package com.selvator.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for the device's media store (authority "media"), which Robolectric lacks: each
 * inserted image gets a new id and a file under the cache dir that openOutputStream writes and
 * openInputStream reads. Tests register it with Robolectric.setupContentProvider.
 */
public class MediaStoreStub extends ContentProvider {

	private long lastId;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, ++lastId);
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File dir = new File(getContext().getCacheDir(), "media");
		dir.mkdirs();
		return ParcelFileDescriptor.open(new File(dir, uri.getLastPathSegment()),
				ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 1;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		// Always null here, where the real media store returns a cursor of its rows.
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return "image/png";
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		// Deletes nothing, unlike the real store.
		return 0;
	}
}
