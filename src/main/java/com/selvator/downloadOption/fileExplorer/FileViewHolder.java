/*
 * Holds one list row's name text and icon views for reuse.
 */
package com.selvator.downloadOption.fileExplorer;

import android.widget.ImageView;
import android.widget.TextView;

public final class FileViewHolder {
	public TextView info;
	public ImageView img;
}
