/*
 * Holds the six views of one finished-download row, so DownloadDoneAdapter looks them up once and
 * reuses them through the row tag.
 */
package com.selvator.downloadOption.donwloadDone;

import android.widget.ImageView;
import android.widget.TextView;

// 已下载列表每一项的UI控件
public class DownloadDoneViewHolder {
	public TextView downloadDoneFileName;
	public TextView downloadDoneFileSize;
	public TextView downloadDoneFileFinishTime;
	public TextView downloadDoneFilePath;
	public TextView downloadDoneFileUrl;
	public ImageView downloadDoneImg;
}
