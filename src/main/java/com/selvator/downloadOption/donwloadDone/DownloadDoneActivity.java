/*
 * Shows the finished downloads. onCreate inflates a list layout and an empty layout once.
 * updateList reloads the records from CyActivity.dbManager and shows one of the two layouts. A
 * long press on a row opens a four-item menu: download again through a hidden WebView, show the
 * save path, delete this record, or delete all records. Both delete actions call updateList
 * afterwards. The long-press position indexes doneInfo, and doneInfo is the same list that is
 * handed to the adapter, so row positions and records stay aligned.
 */
package com.selvator.downloadOption.donwloadDone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selvator.cybrowser.CyActivity;
import com.selvator.cybrowser.ExitApplication;
import com.selvator.cybrowser.R;
import com.selvator.downloadOption.downloadIng.MyWebViewDownLoadListener;

import java.util.ArrayList;
import java.util.HashMap;

// 已下载完成列表
public class DownloadDoneActivity extends Activity {

	/**
	 * Inflated once and reused as the content view whenever records exist; the ListView inside it
	 * is looked up again on each reload.
	 */
	private View downloadDone = null;
	
	private View downloadDoneEmpty = null;
	
	private ListView downloadDoneList = null;
	
	/**
	 * Records from the latest load, one map per finished file; long-press positions index this
	 * list.
	 */
	private ArrayList<HashMap<String,String>> doneInfo = null;
	/**
	 * Created on the first non-empty load and reused after that.
	 */
	DownloadDoneAdapter downloadDoneAdapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		
		// 获得局部布局
		LayoutInflater inflater = getLayoutInflater();
		// Both layouts are inflated without a parent so that updateList can swap between them
		// without inflating again.
		downloadDone = inflater.inflate(R.layout.download_done,null);
		downloadDoneEmpty = inflater.inflate(R.layout.download_done_ing_empty, null);
		
		// 初始化列表
		updateList();
	}

	// 创建或更新适配器
	private void updateAdapter(ArrayList<HashMap<String,String>> doneInfo) {
		// The first call creates the adapter and attaches it. Later calls only swap in the new
		// list and call notifyDataSetChanged so the ListView redraws rows from the fresh data.
		if(downloadDoneAdapter == null) {
			downloadDoneAdapter = new DownloadDoneAdapter(doneInfo,
					DownloadDoneActivity.this);
			downloadDoneList.setAdapter(downloadDoneAdapter);
		} else {
			downloadDoneAdapter.setDoneInfo(doneInfo);
			downloadDoneAdapter.notifyDataSetChanged();
		}
	}
	
	// 初始化列表
	private void updateList() {
		int downloadDoneSize;
		try {
			// Each map is read later by keys such as "downloadDoneFileUrl", "downloadDoneFilePath"
			// and "downloadDoneFileFinishTime".
			doneInfo = CyActivity.dbManager.getDoneInfo();
			downloadDoneSize = doneInfo.size();
			// For example, after "delete all" the reload returns 0 records, so the empty layout
			// replaces the list.
			if(downloadDoneSize == 0) {
				setContentView(downloadDoneEmpty);
			} else {
				setContentView(downloadDone);
				downloadDoneList = (ListView)downloadDone.findViewById(R.id.downloadList);
				// The listener is set again on every reload and replaces the previous one.
				downloadDoneList.setOnItemLongClickListener(new MyOnItemLongClickListener());
				updateAdapter(doneInfo);
			}
		}catch(Exception e) {
		}
	}
	
	// ListView长按监听器，长按后弹出对话框
	private class MyOnItemLongClickListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// The array index equals `which` in onClick: 0 downloads again, 1 shows the path, 2
			// deletes one record, 3 deletes all records.
			String[] array = {"重新下载","保存位置","删除当前记录","删除所有记录"};
			final Dialog alertDialog = new AlertDialog.Builder(DownloadDoneActivity.this)
			.setItems(array, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == 0) {
						String url_text = doneInfo.get(position).get("downloadDoneFileUrl");
						// The WebView is never added to a layout. Loading the stored URL into it,
						// with the download listener set, passes any download the page starts to
						// MyWebViewDownLoadListener.
						WebView backgroundWebView = new WebView(DownloadDoneActivity.this);
						backgroundWebView.setDownloadListener(new MyWebViewDownLoadListener(DownloadDoneActivity.this));
						backgroundWebView.loadUrl(url_text);
						
						AlertDialog.Builder builder = new AlertDialog.Builder(DownloadDoneActivity.this);
						builder.setTitle("提示");
						builder.setMessage("正在尝试重新下载,期间有可能卡顿，给您带来的不便请谅解");
						builder.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
									}
						});
						// This dialog only informs the user; its OK handler does nothing beyond
						// closing the dialog.
						AlertDialog alert = builder.create();
						alert.show();
					} else if(which == 1) {
						AlertDialog.Builder builder = new AlertDialog.Builder(DownloadDoneActivity.this);
						builder.setTitle("保存位置");
						builder.setMessage(doneInfo.get(position).get("downloadDoneFilePath"));
						builder.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
									}
						});
						AlertDialog alert = builder.create();
						alert.show();
					} else if(which == 2) {
						// The record is identified by its finish-time string. updateList then
						// reloads from the database, so doneInfo and the list drop the removed
						// row.
						CyActivity.dbManager.deleteDoneInfoOne(doneInfo.get(position).get("downloadDoneFileFinishTime"));
						updateList();
					} else if(which == 3) {
						CyActivity.dbManager.deleteDoneInfoAll();
						updateList();
					}
				}
			})
			.create();
			alertDialog.show();
			// Returning true consumes the long press, so no ordinary item click follows it.
			return true;
		}
	}
}
