/*
 * Supplies finished-download records to a ListView, one map from doneInfo per row. getView
 * inflates download_done_list_item only when no recycled row is offered and caches that row's
 * views in a DownloadDoneViewHolder stored as its tag. It then fills five text fields from the
 * same keys the activity reads and shows the file_doc image. setDoneInfo only swaps the list, so
 * the caller must call notifyDataSetChanged afterwards.
 */
package com.selvator.downloadOption.donwloadDone;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvator.cybrowser.R;

import java.util.ArrayList;
import java.util.HashMap;

// 下载成功之后的适配器
public class DownloadDoneAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context = null;
	private ArrayList<HashMap<String,String>> doneInfo = null;
	
	public DownloadDoneAdapter(ArrayList<HashMap<String,String>> doneInfo, Context context) {
		this.context = context;
		this.doneInfo = doneInfo;
		// The inflater is fetched once here and reused for every new row.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return doneInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return doneInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when rows are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DownloadDoneViewHolder holder;
		// 加载单个项的布局
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.download_done_list_item, null);
			holder = new DownloadDoneViewHolder();
			// 获得项中的各UI控件
			holder.downloadDoneFileName = (TextView)convertView.findViewById(R.id.downloadDoneFileName);	
			holder.downloadDoneFileSize = (TextView)convertView.findViewById(R.id.downloadDoneFileSize);
			holder.downloadDoneFileFinishTime = (TextView)convertView.findViewById(R.id.downloadDoneFileFinishTime);
			holder.downloadDoneFilePath = (TextView)convertView.findViewById(R.id.downloadDoneFilePath);
			holder.downloadDoneFileUrl = (TextView)convertView.findViewById(R.id.downloadDoneFileUrl);
			holder.downloadDoneImg = (ImageView)convertView.findViewById(R.id.downloadDoneImg);
			convertView.setTag(holder);
		} else {
			holder = (DownloadDoneViewHolder)convertView.getTag();
		}
		// 项中的数据填充
		holder.downloadDoneFileName.setText(doneInfo.get(position).get("downloadDoneFileName"));
		holder.downloadDoneFileSize.setText(doneInfo.get(position).get("downloadDoneFileSize"));
		holder.downloadDoneFileFinishTime.setText(doneInfo.get(position).get("downloadDoneFileFinishTime"));
		holder.downloadDoneFilePath.setText(doneInfo.get(position).get("downloadDoneFilePath"));
		holder.downloadDoneFileUrl.setText(doneInfo.get(position).get("downloadDoneFileUrl"));
		// Every row gets the same icon, whatever the file type.
		holder.downloadDoneImg.setImageBitmap(
				((BitmapDrawable)(context.getResources().getDrawable(R.drawable.file_doc))).getBitmap()
		);
		return convertView;
	}

	/**
	 * This method does not notify the ListView; the activity calls notifyDataSetChanged right
	 * after it.
	 */
	public void setDoneInfo(ArrayList<HashMap<String,String>> doneInfo) {
		this.doneInfo = doneInfo;
	}
}
