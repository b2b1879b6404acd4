/*
 * Groups a bookmark or history row's title, address and icon views in public fields, with no
 * behaviour of its own.
 */
package com.selvator.bookmark;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches one row's child views so getView can skip repeated findViewById lookups.
 */
public class BookmarkAndHistoryHolder {

	public TextView titleBookmarkAndHistory;
	public TextView urlBookmarkAndHistory;
	public ImageView faviconBookmarkAndHistory;
}
