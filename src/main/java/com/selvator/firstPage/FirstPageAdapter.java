/*
 * Feeds a list of PageItem to a grid and adds one extra trailing cell that shows the add-item
 * icon. For a list of 3 items, getCount returns 4, positions 0 to 2 show favicon, title and URL,
 * and position 3 shows the add cell. For that position getItem returns the string "empty" rather
 * than a PageItem. getView inflates a new layout on every call and does not reuse convertView.
 */
package com.selvator.firstPage;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvator.cybrowser.R;
import com.selvator.db.PageItem;

import java.util.List;

public class FirstPageAdapter extends BaseAdapter {
	private List<PageItem> firstPageModelList;
	private LayoutInflater inflater;
	private Context context;
	
	public FirstPageAdapter(List<PageItem> firstPageModelList, Context context) {
		this.context = context;
		this.firstPageModelList = firstPageModelList;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The extra 1 is the add cell, so an empty list still shows one cell.
		return firstPageModelList.size()+1;
	}

	@Override
	public Object getItem(int position) {
		return position == firstPageModelList.size()?"empty":firstPageModelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so the add cell's id is the list size.
		return position;
	}

	/**
	 * 每个item的view
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View gridViewItem;
		if(position == firstPageModelList.size()){
			gridViewItem = inflater.inflate(R.layout.firstpage_item_empty, null);
			ImageView faviconFirstPageEmpty = (ImageView)gridViewItem.findViewById(R.id.favicon_firstPage_empty);
			faviconFirstPageEmpty.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.first_page_add_item));
		}else{
			gridViewItem = inflater.inflate(R.layout.firstpage_item, null);
			ImageView faviconFirstPage = (ImageView)gridViewItem.findViewById(R.id.favicon_firstPage);
			TextView urlFirstPage = (TextView)gridViewItem.findViewById(R.id.url_firstPage);
			TextView titleFirstPage = (TextView)gridViewItem.findViewById(R.id.title_firstPage);
			faviconFirstPage.setImageBitmap(firstPageModelList.get(position).getFavicon());
			titleFirstPage.setText(firstPageModelList.get(position).getTitle());
			urlFirstPage.setText(firstPageModelList.get(position).getUrl());
			}
		
		return gridViewItem;
	}

	//用于改变表的内容
	public void setFirstPageModelList(List<PageItem> firstPageModelList) {
		// Only swaps the reference; the adapter does not notify the grid itself.
		this.firstPageModelList = firstPageModelList;
	}
}
