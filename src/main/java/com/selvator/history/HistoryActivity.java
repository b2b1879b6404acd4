/*
 * Lists saved history entries from CyActivity.dbManager and lets the user pick one, with a label
 * shown when the list is empty. What happens on a pick depends on the "fromAddItem" extra. If it
 * equals "intentFromAddItemActivity", a tap copies the entry's title and url into
 * AddItemActivity's static text fields and a long press does nothing. Otherwise a tap returns the
 * url to the caller and closes, and a long press offers four actions: add to first page, bookmark,
 * delete one, or delete all. historyList is shared by both listeners and must be reloaded through
 * updateAdapter whenever the database changes.
 */
package com.selvator.history;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvator.cybrowser.CyActivity;
import com.selvator.cybrowser.ExitApplication;
import com.selvator.cybrowser.R;
import com.selvator.db.PageItem;
import com.selvator.firstPage.AddItemActivity;
import com.selvator.utils.CommonUtils;

import java.util.List;

public class HistoryActivity extends Activity{


	private ListView historyListView=null;
	private HistoryAdapter historyAdapter=null;
	private List<PageItem> historyList=null;
	private TextView historyEmpty=null;
	private Intent fromAddItemActivity=null;
	
	private String from=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ExitApplication.getInstance().addActivity(this);
		
		this.setContentView(R.layout.history_bookmark_list); 
		// The title-bar recoloring is wrapped in a catch-all so that a window without
		// android.R.id.title, where findViewById gives null and getParent would throw, keeps its
		// default bar instead of crashing onCreate.
		try{
			View titleTv = getWindow().findViewById(android.R.id.title);
			View titleBar = (View) titleTv.getParent();
			titleBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebar_background));  
		}catch(Exception e){}
		
		fromAddItemActivity=getIntent();
		// from is null when the extra is absent; both listeners compare with the literal on the
		// left, so null counts as the normal browsing mode.
		from=fromAddItemActivity.getStringExtra("fromAddItem");
		historyEmpty=(TextView)findViewById(R.id.historyEmpty);
		historyListView=(ListView)findViewById(R.id.historyAndBookmarkListView);
		updateAdapter();
		
		historyListView.setOnItemClickListener(new MyOnItemClickListener());
		historyListView.setOnItemLongClickListener(new MyOnItemLongClickListener());
		
	}
	
	/**
	 * Re-queries the whole history on every call. The first call creates and attaches the adapter,
	 * and later calls swap in the new list and notify. The empty label is shown only when the
	 * query returns no rows.
	 */
	private void updateAdapter(){
		
		historyList = CyActivity.dbManager.historyQuery();
		
		if(historyList.size()==0)
			historyEmpty.setVisibility(View.VISIBLE);
		else historyEmpty.setVisibility(View.GONE);
		
		if(historyAdapter==null){
			historyAdapter = new HistoryAdapter(historyList,this);
			historyListView.setAdapter(historyAdapter);
		}
		else{ historyAdapter.setHistoryModelList(historyList);
			  historyAdapter.notifyDataSetChanged();
		}
	}
	
	private class MyOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			if("intentFromAddItemActivity".equals(from)){
				
				// In this mode the activity is not finished, so the user stays on the history list
				// after a tap.
				AddItemActivity.titleFirstpageAdd.setText(historyList.get(position).getTitle());
				AddItemActivity.urlFirstpageAdd.setText(historyList.get(position).getUrl());
				
			}
			else {
				
				String url=historyList.get(position).getUrl();
				Intent i= new Intent();
				i.putExtra("historyAndBookmarkUrl", url);
				// Result code 6 carries the chosen url under "historyAndBookmarkUrl" back to the
				// caller.
				HistoryActivity.this.setResult(6, i);
				HistoryActivity.this.finish();
			}
			
		}
		
	}
	
	private class MyOnItemLongClickListener implements AdapterView.OnItemLongClickListener{

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			
			if(!"intentFromAddItemActivity".equals(from)){
			
				// The array order fixes the meaning of which in onClick below: 0 adds to the first
				// page, 1 bookmarks, 2 deletes this entry and 3 deletes all entries.
				String items[]={"加入首页","加入书签","删除记录","删除全部"};
	
				Dialog alertDialog=new AlertDialog.Builder(HistoryActivity.this)
									.setItems(items, new DialogInterface.OnClickListener(){
	
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											
											if(which==0){
												
												PageItem pi=new PageItem();
												pi.setTitle(historyList.get(position).getTitle());
												pi.setUrl(historyList.get(position).getUrl());
												// Only the first-page copy has its favicon resized
												// through CommonUtils.bitmapZoomBySize; the bookmark
												// copy below keeps the original bitmap.
												pi.setFavicon(CommonUtils.bitmapZoomBySize(historyList.get(position).getFavicon()));
												CyActivity.dbManager.firstItemAdd(pi,null);
											}
											else if(which==1){
												
												// An existing bookmark for the same url, reported as
												// 1, is deleted first, so adding again replaces it
												// rather than storing a second one.
												if(CyActivity.dbManager.bookmarkIdExistsOrNot(historyList.get(position).getUrl())==1)
													CyActivity.dbManager.bookmarkDelete(historyList.get(position).getUrl());
												PageItem bookmarkModel=new PageItem();
												bookmarkModel.setFavicon(historyList.get(position).getFavicon());
												bookmarkModel.setTitle(historyList.get(position).getTitle());
												bookmarkModel.setUrl(historyList.get(position).getUrl());
												CyActivity.dbManager.bookmarkAdd(bookmarkModel, null);
											}
											else if(which==2){
												
												CyActivity.dbManager.historyDelete(historyList.get(position).getUrl());
												// Reloading right after the delete keeps historyList
												// in step with the database; otherwise later
												// positions would point at removed or shifted
												// entries.
												updateAdapter();
											}
											else if(which==3){
												
												CyActivity.dbManager.historyDeleteAll();
												updateAdapter();
											}
										}
									}).create();
									alertDialog.show();
	
			}
			// The long press is reported as handled in both modes, so it is not followed by a
			// normal item click.
			return true;
			
		}
	}
}
