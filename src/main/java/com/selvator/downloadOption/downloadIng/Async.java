/*
 * Downloads one URL over HTTP in an AsyncTask and resumes from the byte offset stored in
 * CyActivity.dbManager. Before execute, setDataMap must supply "fileName", "path" and "url", and
 * the first argument must be the total size. doInBackground registers the task in
 * DownIngConstants.listUrl and the database, requests a Range from the stored offset and writes at
 * that offset. It updates the stored size at most every 500 ms, and on completion saves a finished
 * record. The paused and finished flags link the UI thread and the download thread, and the
 * finally block clears the in-progress entry.
 */
package com.selvator.downloadOption.downloadIng;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.selvator.cybrowser.CyActivity;
import com.selvator.utils.FileOption;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.HashMap;

@SuppressLint("SimpleDateFormat")
//AsyncTask实现断点下载
public class Async extends AsyncTask<String, Integer, String> {
	
	/**
	 * Must be set before execute; on success the key "finished" is put as "true", so holders of
	 * the same map can see the outcome.
	 */
	private HashMap<String,String> dataMap = null;
	private Context context = null;
	// Set from the UI thread (delete, pause, resume) and read by the download thread.
	private volatile boolean finished = false;
	private volatile boolean paused = false;
	/**
	 * Bytes written so far, including any resumed offset; the UI reads it through getCurSize.
	 */
	private int curSize = 0; // 当前多大
	private int length = 0; // 要多大
	private File saveFile;
	private String strUrl;
	private Async startTask = null;
	private boolean isFirst = true;
	private String fileName = null;
	
	@Override
	protected String doInBackground(String... args) {
		InputStream inStream = null;
		HttpURLConnection conn = null;
		RandomAccessFile fileOutStream = null;
		// args[0] is the total size in bytes as a decimal string; once curSize reaches this value,
		// the read loop ends.
		length = (int) (Long.parseLong(args[0]));
		fileName = dataMap.get("fileName");
		saveFile = new File(dataMap.get("path"));
		strUrl = dataMap.get("url");
		try {
			// 开启线程前，先获得数据库里面待下载的所处的位置
			int startPosition = CyActivity.dbManager.getDownloadedLength(strUrl, fileName);
			curSize = startPosition;
			boolean isHas = false;
			// URLs are compared case-insensitively. An unknown URL gets a new database row and a
			// listUrl entry; a known one only has its stored size updated.
			for(String s:DownIngConstants.listUrl) {
				if(strUrl.equalsIgnoreCase(s)) {
					isHas = true;
					break;
				}
			}
			if(!isHas) {
				saveDownloading(strUrl,fileName,startPosition,length);
			} else {
				CyActivity.dbManager.updateDownloading(curSize, fileName,strUrl);
			}
			URL url = new URL(strUrl);
			conn = (HttpURLConnection) url.openConnection();
			// 允许用户交互
			conn.setAllowUserInteraction(true);
			conn.setRequestMethod("GET");
			//读取超时时间
			conn.setReadTimeout(5*1000);
			// 设置UA头
			conn.setRequestProperty("User-Agent","NetFox");
			/*** 开始从上次断点位置 或 默认开始的位置读取网络流 **/
			conn.setRequestProperty("Range", "bytes="+startPosition+"-");
			inStream = conn.getInputStream(); // 得到网络输入流
			// A server that ignores the Range header sends the whole file, so it is written from 0.
			if(conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) startPosition = 0;
			/********* 在保存文件 *****************************/
			fileOutStream = new RandomAccessFile(saveFile, "rw"); // 文件写入流
            // Mode "rw" creates a missing file and does not truncate an existing one, so the seek
            // places new bytes right after those already on disk.
            fileOutStream.seek(startPosition); // 跳到指定位置开始写
            byte[] buffer = new byte[1024*100]; 
            int readLength = 0;	
            // Starting at 0 makes the first chunk always write the current size to the database.
            long updated = 0; // when the database last got the current size
            curSize = startPosition; //当前已经下载多大
            /**开始下载     */
            while(!finished) {
            	while(true) {
            		// While paused the connection stays open and the loop polls the flag every 500
            		// ms; a deleted (finished) task stops waiting.
            		if(paused && !finished) Thread.sleep(500); //如果暂停住了，则不往 文件中写内容或者重新链接，循环睡眠等待  
            		else break; //未暂停则继续下载  
        		}
            	// Blocks for up to the 5-second read timeout; a timeout throws and ends the
            	// download through the catch block.
            	readLength = inStream.read(buffer);
            	if(readLength == -1) break; //读到流末尾退出循环
            	fileOutStream.write(buffer,0, readLength);
            	curSize += readLength; // 当前下载量
				// Reaching exactly the expected total ends the loop without waiting for the end of
				// the stream.
				if(curSize==length) break; //下载完毕退出循环
				//每隔500毫秒更新一次数据库中下载的量
				if(System.currentTimeMillis() - updated >= 500) {
					updated = System.currentTimeMillis();
					CyActivity.dbManager.updateDownloading(curSize, fileName,strUrl); // 更新当前下载量
				}
				System.out.println("=========run==Async========");
            }
            // A finished flag that is still false here means the UI did not delete the task, so
            // the loop ended by end of stream or by reaching the total.
            if(!finished) {
            	// 获得当前下载成功的文件的保存位置
            	String downFilePath = saveFile.toString();
            	// 获得文件大小
            	String downFileSize = FileOption.getSizeWithUnit(length);
            	// 获得完成下载的时间
            	long downTimeLong = System.currentTimeMillis();
        		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        		String downFinishTime = formatter.format(downTimeLong);
        		// 保存成功之后的文件信息
            	CyActivity.dbManager.saveDoneInfo(fileName,downFileSize,downFinishTime,downFilePath,strUrl);
            	System.out.println("======保存=====Async=========");
            	dataMap.put("finished","true");
            	// This is set before deleteDownloading, so that call also clears listUrl and
            	// mapTask, and the finally block sees the task as not failed.
            	finished = true;
            	deleteDownloading(strUrl,fileName);
            }
            inStream.close();
            fileOutStream.close();
            conn.disconnect();
            return strUrl;
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			// This also runs after the return above, so the in-progress entry is always removed
			// once the task ends. A task that failed (finished still false) keeps a row with the
			// bytes stored so far, so the next attempt resumes from there.
			boolean failed = !finished;
			finished = true;
			deleteDownloading(strUrl,fileName);
			if(failed) CyActivity.dbManager.saveDownloading(strUrl, fileName, curSize, length);
			try {
				if(inStream !=null)
					inStream.close();
				if(fileOutStream!=null)
					fileOutStream.close();
				if(conn!=null)
					conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
		return strUrl;
	}

	/** * 暂停下载 */  
	public void pause() {  
		// While paused, the read loop sleeps in 500 ms steps and keeps the connection open.
		paused=true;  
	}  

	/** * 继续下载 */  
	public void continued() {  
		paused=false;  
	}
	
	@Override
	protected void onCancelled() {
		// Setting finished lets the read loop exit at its next check and lets deleteDownloading
		// clear the in-memory entries too.
		finished = true;
		deleteDownloading(dataMap.get("url"),dataMap.get("fileName"));
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			String fileName = dataMap.get("fileName");
			// result is the URL returned by doInBackground; a task still registered for it is
			// removed from the lists and the database.
			if(DownIngConstants.mapTask.containsKey(result)) {
				if(DownIngConstants.mapTask.get(result)!=null) {
					finished = true;
					deleteDownloading(result,fileName);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPostExecute(result);
	}
	
	/**保存下载中列表*/
    private void saveDownloading(String url,String fileName,int downloadBytes,int totalBytes) { 
    	// Writes the database row first, then adds the URL to listUrl unless an entry equal to it
    	// ignoring case is already there.
    	CyActivity.dbManager.saveDownloading(url,fileName,downloadBytes,totalBytes); 
    	boolean isHas = false;
    	for(String s:DownIngConstants.listUrl) {
    		if(url.equalsIgnoreCase(s)) {
    			isHas = true;
    			break;
    		}
    	}
    	if(!isHas) {
    		DownIngConstants.listUrl.add(url);
    	}
    	if(!isFirst) {
    		DownIngConstants.mapTask.put(url,startTask);
    	}
    }
    
    /**从下载中列表删除*/
    private void deleteDownloading(String url,String fileName) { 
    	// The in-memory entries are cleared only once the task counts as finished, while the
    	// database row is deleted in every case.
    	if(finished) {
    		for(int i = 0;i<DownIngConstants.listUrl.size();i++) {
    			if(url.equalsIgnoreCase(DownIngConstants.listUrl.get(i))) {
    				DownIngConstants.listUrl.remove(i);
    			}
    		}
    		if(DownIngConstants.mapTask.containsKey(url)) {
    			DownIngConstants.mapTask.remove(url); 
    		}
    	}
    	try {
    		CyActivity.dbManager.deleteDownloading(url,fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    // getter and setter
	public void setDataMap(HashMap<String, String> dataMap) {
		this.dataMap = dataMap;
	}
	public HashMap<String, String> getDataMap() {
		return dataMap;
	}
	public boolean isPaused() {
		return paused;
	}
	public int getCurSize() {
		return curSize;
	}
	public int getLength() {
		return length;
	}
	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}
}
