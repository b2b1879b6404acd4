/*
 * Adapts a list of maps to file_item rows, taking each row's icon from the "img" key and its text
 * from the "info" key. Rows are recycled through a FileViewHolder kept in the row's tag, and the
 * whole list can be replaced through setmData.
 */
package com.selvator.downloadOption.fileExplorer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvator.cybrowser.R;

import java.util.List;
import java.util.Map;

/**
 * Binds FileListActivity's entries ("info", the name, and "img", a drawable id) to file_item rows.
 */
public class FileAdapter extends BaseAdapter {

	private List<Map<String, Object>> mData;
	private LayoutInflater inflater;

	public FileAdapter(Context context, List<Map<String, Object>> mData) {
		this.mData = mData;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids move whenever the list is replaced or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileViewHolder holder;
		// A new row is inflated only when the list offers none to reuse, and its holder goes into
		// the tag so that later reuse skips findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.file_item, null);
			holder = new FileViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.fileitemImg);
			holder.info = (TextView) convertView.findViewById(R.id.fileitemInfo);
			convertView.setTag(holder);
		} else {
			holder = (FileViewHolder) convertView.getTag();
		}
		// The casts throw ClassCastException if "img" is not an Integer or "info" is not a String,
		// and a missing "img" throws NullPointerException when it is unboxed.
		holder.img.setBackgroundResource((Integer) mData.get(position).get("img"));
		holder.info.setText((String) mData.get(position).get("info"));
		return convertView;
	}

	/**
	 * Callers must call notifyDataSetChanged afterwards.
	 */
	public void setmData(List<Map<String, Object>> mData) {
		this.mData = mData;
	}
}
