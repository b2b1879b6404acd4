/*
 * Binds a list of PageItem entries to history_bookmark_item rows, each showing a title, a url and
 * a favicon. The adapter keeps the list it is given by reference; setHistoryModelList only swaps
 * that reference, so the caller must call notifyDataSetChanged afterwards, as
 * HistoryActivity.updateAdapter does. Rows are recycled through a BookmarkAndHistoryHolder stored
 * in each view's tag.
 */
package com.selvator.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvator.bookmark.BookmarkAndHistoryHolder;
import com.selvator.cybrowser.R;
import com.selvator.db.PageItem;

import java.util.List;

public class HistoryAdapter extends BaseAdapter {

	private List<PageItem> historyList=null;
	private LayoutInflater inflater=null;
	
	public HistoryAdapter(List<PageItem> historyModelList,Context c){
		historyList=historyModelList;
		inflater=(LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return historyList.size();
	}

	@Override
	public Object getItem(int position) {
		return historyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so after a delete the same entry gets a different id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 
		BookmarkAndHistoryHolder holder;
		
		// A new row is inflated and its three child views are looked up once. The holder is kept
		// as the tag, so recycled rows skip findViewById.
		if(convertView==null){
			
			convertView=inflater.inflate(R.layout.history_bookmark_item, null);
			holder=new BookmarkAndHistoryHolder();
			holder.titleBookmarkAndHistory=(TextView)convertView.findViewById(R.id.titleHistoryAndBookmark);
			holder.urlBookmarkAndHistory=(TextView)convertView.findViewById(R.id.urlHistoryAndBookmark);
			holder.faviconBookmarkAndHistory=(ImageView)convertView.findViewById(R.id.faviconHistoryAndBookmark);
			convertView.setTag(holder);
		}
		else{
			
			holder=(BookmarkAndHistoryHolder)convertView.getTag();
		}
		
		// All three fields are set on every bind so that a recycled row never keeps the previous
		// entry's text or icon.
		holder.titleBookmarkAndHistory.setText(historyList.get(position).getTitle());
		holder.urlBookmarkAndHistory.setText(historyList.get(position).getUrl());
		holder.faviconBookmarkAndHistory.setImageBitmap(historyList.get(position).getFavicon());
		return convertView;
	}
	
	public void setHistoryModelList(List<PageItem> historyModelList){
		historyList=historyModelList;
	}

}
