package com.selvator.pages;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The Gallery of pages_view.xml that shows one snapshot per open page.
 */
public class GalleryFlow extends Gallery {

	private Context context;
	private ImageAdapter imageAdapter;

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setImageAdapter(ImageAdapter imageAdapter) {
		this.imageAdapter = imageAdapter;
	}
}
