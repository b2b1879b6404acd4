/*
 * Binds a list of PageItem to rows of the history_bookmark_item layout, showing each item's title,
 * URL and favicon. Recycled rows are reused through a holder stored in the row's tag, so the three
 * child views are looked up once per inflated row. The list is held by reference, and the owner
 * shows new data by calling setBookmarkList and then notifyDataSetChanged.
 */
package com.selvator.bookmark;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvator.cybrowser.R;
import com.selvator.db.PageItem;

import java.util.List;

public class BookmarkAdapter extends BaseAdapter {

	private List<PageItem> bookmarkList;
	private LayoutInflater inflater = null;

	public BookmarkAdapter(List<PageItem> bookmarkList, Context context) {
		this.bookmarkList = bookmarkList;
		// 获取布局填充器
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return bookmarkList.size();
	}

	public Object getItem(int position) {
		return bookmarkList.get(position);
	}

	/**
	 * The id is the position, so an item's id changes when items before it are removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		BookmarkAndHistoryHolder holder ;
		// A null convertView means no row to recycle: inflate one and cache its child views in a
		// new holder. Otherwise the holder from the tag is reused.
		if (convertView == null) {
			
			// 调用布局填充器，得到布局
			convertView = inflater.inflate(R.layout.history_bookmark_item, null);
			holder = new BookmarkAndHistoryHolder();
			holder.titleBookmarkAndHistory = (TextView) convertView
					.findViewById(R.id.titleHistoryAndBookmark);
			holder.urlBookmarkAndHistory = (TextView) convertView
					.findViewById(R.id.urlHistoryAndBookmark);
			holder.faviconBookmarkAndHistory = (ImageView) convertView
					.findViewById(R.id.faviconHistoryAndBookmark);
			convertView.setTag(holder);
			
		} else {

			holder = (BookmarkAndHistoryHolder) convertView.getTag();
		}
		
		// 绑定数据
		holder.titleBookmarkAndHistory.setText(bookmarkList.get(position).getTitle());
		holder.urlBookmarkAndHistory.setText(bookmarkList.get(position).getUrl());
		holder.faviconBookmarkAndHistory.setImageBitmap(bookmarkList.get(position).getFavicon());

		return convertView;

	}

	/**
	 * Does not notify the list view; the caller must call notifyDataSetChanged afterwards.
	 */
	public void setBookmarkList(List<PageItem> bookmarkList) {
		this.bookmarkList = bookmarkList;
	}

}
