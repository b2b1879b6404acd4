/*
 * Shows one in-progress download as a list row, identified by its URL. On construction it inflates
 * the row layout and reads the task's parameter map and paused state from the shared
 * DownIngConstants.mapTask. It then polls the download table through CyActivity.dbManager on its
 * own Handler once a second, updating the percent text, the bar and the size text. The delete,
 * pause and resume buttons act on the shared listUrl, mapTask and table. Polling stops once the
 * row is deleted or done, and a done row shows a success or failure toast.
 */
package com.selvator.downloadOption.downloadIng;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvator.cybrowser.CyActivity;
import com.selvator.cybrowser.R;
import com.selvator.utils.FileOption;

import java.util.HashMap;

/**
 * @Description: 下载列表项
 */
@SuppressLint({"ViewConstructor", "SimpleDateFormat"})
public class DownloadItemView extends RelativeLayout implements View.OnClickListener {
	private Context context;
	private TextView downloadIngFileName;        //文件名
	private TextView downloadIngSize;            //文件总大小
	private TextView downloadIngProgress;        //下载进度
	private ProgressBar downloadIngProgressBar;  //下载进度条
	private ImageButton downloadIngDelete;       //删除
	private ImageButton downloadIngPause;        //暂停
	private ImageButton downloadIngResume;       //继续
	// Posts the refresh runnable. Created with no Looper argument, so it runs on the thread that
	// built the view.
	private Handler handler;
	private String urlString;
	// Taken from the Async task at construction. Its "fileName" and "url" entries key the database
	// reads, and its "finished" entry decides the final toast.
	private HashMap<String, String> dataMap;  //下载参数
	private String sizeWithUnit;                 //带单位的文件大小
	// Last total-bytes string read from the table. It is kept across ticks, so the size text
	// survives after the row is gone from the table.
	private String fileSize;                     //文件大小
	// Either this flag or delete stops the once-a-second rescheduling.
	private boolean done;                        //是否完成标志
	private boolean delete;                      //是否删除标志

	public DownloadItemView(final Context context, String urlString) {
		super(context);
		this.context = context;
		this.urlString = urlString;
		// Must exist before initView, which posts the first refresh through it.
		handler = new Handler();
		initView();
	}

	/**
	 * @Title:initView
	 * @Description:初始化View控件
	 * @param:
	 * @return:void
	 */
	private void initView() {
		RelativeLayout itemLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.download_ing_list_item, null);
		this.addView(itemLayout);
		downloadIngFileName = (TextView) itemLayout.findViewById(R.id.downloadIngFileName);
		downloadIngSize = (TextView) itemLayout.findViewById(R.id.downloadIngSize);
		downloadIngProgress = (TextView) itemLayout.findViewById(R.id.downloadIngProgress);
		downloadIngProgressBar = (ProgressBar) itemLayout.findViewById(R.id.downloadIngProgressBar);
		//删除
		downloadIngDelete = (ImageButton) itemLayout.findViewById(R.id.downloadIngDelete);
		downloadIngDelete.setOnClickListener(this);
		//暂停
		downloadIngPause = (ImageButton) itemLayout.findViewById(R.id.downloadIngPause);
		downloadIngPause.setOnClickListener(this);
		//继续
		downloadIngResume = (ImageButton) itemLayout.findViewById(R.id.downloadIngResume);
		downloadIngResume.setOnClickListener(this);
		// When mapTask has no task for this URL, the row keeps the layout's default button
		// visibility.
		boolean isPaused = false;
		if (DownIngConstants.mapTask.containsKey(urlString)) {
			Async async = DownIngConstants.mapTask.get(urlString);
			dataMap = async.getDataMap();
			isPaused = async.isPaused();
		}
		if (isPaused) {
			downloadIngPause.setVisibility(View.INVISIBLE);
			downloadIngResume.setVisibility(View.VISIBLE);
		}
		downloadIngFileName.setText(dataMap.get("fileName"));
		// The first refresh runs one second after construction, not immediately.
		handler.postDelayed(runnable, 1000);
	}

	/**
	 * 每秒刷新一次下载进度
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			int percent = 0;
			String total = "";           //总大小
			String finished = "";        //已完成
			try {
				// Each row holds the downloaded bytes and the total bytes as strings. If several
				// rows match, the loop keeps the last one.
				Cursor cursor = CyActivity.dbManager.getTotalAndDownloadBytes(dataMap.get("url"), dataMap.get("fileName"));
				int count = cursor.getCount();
				if (count > 0) {
					while (cursor.moveToNext()) {
						finished = cursor.getString(0);
						total = cursor.getString(1);
						fileSize = total;
					}
				}
				cursor.close();
				// No row, or no task left for it, means the task ended: by deleting (shown as 0%),
				// or by finishing or failing (shown as 100% and marked done).
				if (count < 1 || !DownIngConstants.mapTask.containsKey(urlString)) {
					if (delete) {
						total = "100";
						finished = "0";
					} else {
						total = "100";
						finished = "100";
						done = true;
					}
				}
				// For example, finished "512" of total "2048" gives 0.25 * 100 = 25. Any exception
				// from the query or parsing is only printed and leaves percent at 0.
				percent = (int) (Double.parseDouble(finished) / Double.parseDouble(total) * 100);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			//更新UI		
			downloadIngProgressBar.setProgress(percent);
			downloadIngProgress.setText(percent + "%");
			// Stays null until a row has been read. After that, sizeWithUnit keeps the last
			// formatted value.
			if (fileSize != null) {
				sizeWithUnit = FileOption.getSizeWithUnit(Double.parseDouble(fileSize));
			}
			System.out.println("=========run==DownloadItemView========");
			downloadIngSize.setText(sizeWithUnit);
			
			//未完成且未删除时继续定时刷新
			if (!done && !delete) {
				handler.postDelayed(runnable, 1000);
			} else {
				//下载完成
				if (done) {
					// Any value other than "true", including a missing entry, shows the failure
					// toast.
					if ("true".equals(dataMap.get("finished"))) {
						Toast.makeText(context.getApplicationContext(), "成功下载", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context.getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		// All three buttons share this listener and are told apart by view id.
		switch (v.getId()) {
		case R.id.downloadIngDelete:
			deleteDownload(dataMap.get("url"), dataMap.get("fileName"));
			break;
		case R.id.downloadIngPause:
			pauseDownload();
			break;
		case R.id.downloadIngResume:
			resumeDownload();
			break;
		}
	}

	/**
	 * @Title:deleteDownload
	 * @Description:删除下载任务
	 * @param:@param url
	 * @param:@param fileName
	 * @return:void
	 */
	private void deleteDownload(String url, String fileName) {
		//删除列表项时，删除下载列表和集合中的url 
		for (int i = 0; i < DownIngConstants.listUrl.size(); i++) {
			// URLs match case-insensitively.
			if (url.equalsIgnoreCase(DownIngConstants.listUrl.get(i))) {
				DownIngConstants.listUrl.remove(i);
			}
		}
		//删除集合中的任务
		if (DownIngConstants.mapTask.containsKey(url)) {
			// The task is cancelled before its map entry is dropped.
			DownIngConstants.mapTask.get(url).onCancelled();
			DownIngConstants.mapTask.remove(url);
		}
		//删除对应表中的该项
		try {
			// A failed table delete is only printed, and the row is still marked deleted below.
			CyActivity.dbManager.deleteDownloading(url, fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On the next tick this shows 0%, stops polling, and shows no done toast.
		delete = true;
		Toast.makeText(context.getApplicationContext(), "删除", Toast.LENGTH_SHORT).show();
	}

	/**
	 * @Title:pauseDownload
	 * @Description:暂停下载
	 * @param:
	 * @return:void
	 */
	private void pauseDownload() {
		// The buttons swap at once, even when no task exists for this URL. Pause and resume look
		// the task up by the constructor's urlString, while delete uses the map's "url" entry.
		downloadIngPause.setVisibility(View.INVISIBLE);
		downloadIngResume.setVisibility(View.VISIBLE);
		if (DownIngConstants.mapTask.containsKey(urlString)) {
			Async asy = DownIngConstants.mapTask.get(urlString);
			if (asy != null) {
				asy.pause();
			}
		}
	}

	/**
	 * @Title:resumeDownload
	 * @Description:继续下载
	 * @param:
	 * @return:void
	 */
	private void resumeDownload() {
		downloadIngPause.setVisibility(View.VISIBLE);
		downloadIngResume.setVisibility(View.INVISIBLE);
		if (DownIngConstants.mapTask.containsKey(urlString)) {
			Async asy = DownIngConstants.mapTask.get(urlString);
			if (asy != null) {
				asy.continued();
			}
		}
	}
}
