/*
 * Handles WebView download requests with a two-choice dialog: open the URL in another app, or
 * download it here. A direct download needs mounted external storage and a positive content
 * length. It then builds a target file under the configured download directory, using a name from
 * CommonUtils.getFileName. The file must stay inside that directory, and it is pre-sized before
 * use. An Async task is started and registered in mapTask under its URL unless
 * DownIngConstants.listUrl already holds that URL. DownloadItemView later finds the task in
 * mapTask.
 */
package com.selvator.downloadOption.downloadIng;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.widget.Toast;

import com.selvator.cybrowser.CyActivity;
import com.selvator.utils.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

public class MyWebViewDownLoadListener implements DownloadListener{
	private Context context;
	/*保存下载路径*/
	private File destination = new File(CyActivity.dbManager.getDownloadDir());
	/*保存下载的文件路径*/
	private File savedFile;
	
	public MyWebViewDownLoadListener(Context context) {
		this.context = context;
	}
	

	public void onDownloadStart(final String url, String userAgent, final String contentDisposition, 
				final String mimetype, final long contentLength) {
		System.out.println("======进入下载========");
		
		//弹出选择下载方式Dialog
		String strs[] = {"直接下载", "其他浏览器下载"};
		Dialog alertDialog = new AlertDialog.Builder(context)
			  .setItems(strs, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The index of `which` follows the order of strs: 0 is the direct download, 1
					// is another browser.
					if (which == 0) {
						//直接下载
						downloadDirect(url, userAgent, contentDisposition, mimetype, contentLength);
					} else if (which == 1) {
						//其他浏览器下载
						downloadOther(url);
					}
				}
			  })
			  .create();
		alertDialog.show();
	}
	
	/**
	 * 用其他浏览器下载
	 * @param url
	 */
	private void downloadOther(String url) {
		Uri uri = Uri.parse(url);
		// ACTION_VIEW with the raw URL lets the system choose which app opens it.
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(intent);
	}
	
	/**
	 * @Title:downloadDirect
	 * @Description:直接下载的处理
	 * @param:@param url
	 * @param:@param userAgent
	 * @param:@param contentDisposition
	 * @param:@param mimetype
	 * @param:@param contentLength
	 * @return:void
	 */
	private void downloadDirect(String url, String userAgent, String contentDisposition,
			String mimetype, long contentLength) {
		//若sd存在，则下载
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			//文件符合下载条件，开始下载
			if (contentLength > 0) {
				// Read now: the file manager may have changed the download dir since this page opened.
				destination = new File(CyActivity.dbManager.getDownloadDir());
				if (!destination.exists()) {
					// Creates missing parent directories as well.
					destination.mkdirs();
				}
				//获取文件名
				String filename = CommonUtils.getFileName(contentDisposition, url);
				savedFile = new File(destination, filename);
				// The name comes from the header or the URL, so it may contain segments such as
				// "../". Canonical paths that resolve outside destination are refused.
				if (!isInsideDir(destination, savedFile)) {
					Toast.makeText(context, "文件出错！",Toast.LENGTH_SHORT).show();
					return;
				}
				// "rwd" mode makes writes to the file content go synchronously to storage.
				// Try-with-resources closes the file even if setLength throws.
				try (RandomAccessFile output = new RandomAccessFile(savedFile, "rwd")) {//创建文件占位
					// Pre-sizes the file to contentLength. A failure is only printed (the file is
					// still closed), and the download still goes ahead.
					output.setLength(contentLength);
				} catch (Exception e) {
					e.printStackTrace();
				}
				//判断下载列表中是否已存在，已存在就不下载
				boolean flag = false;
				// The duplicate check is case-insensitive. A duplicate still has its file resized
				// above, but gets no new task and no toast.
				for (String data : DownIngConstants.listUrl) {
					if (url.equalsIgnoreCase(data)) {
						flag = true;
						break;
					}
				}
				if (!flag) {
					Async asyncTask = new Async();
					HashMap<String, String> dataMap = new HashMap<String, String>();
					// DownloadItemView reads the "fileName" and "url" keys.
					dataMap.put("fileName", filename);
					dataMap.put("url", url);
					dataMap.put("path", savedFile.toString());
					asyncTask.setDataMap(dataMap);
					asyncTask.setContext(context);
					// The task is registered before it starts, so a row built right away can find
					// it.
					DownIngConstants.mapTask.put(url, asyncTask);
					// The content length goes to the task as a string parameter.
					asyncTask.execute(contentLength + "");
					Toast.makeText(context.getApplicationContext(), "进入下载", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "文件出错！",Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(context.getApplicationContext(), "SD卡拔出!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 判断文件是否位于指定目录之下
	 */
	private boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			// The trailing separator stops sibling prefixes from matching. For example,
			// "/sd/Download/" does not accept "/sd/Downloads/a". A path that resolves to the
			// directory itself also fails.
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			// If a canonical path cannot be resolved, the file counts as outside.
			return false;
		}
	}
}
