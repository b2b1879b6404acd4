/*
 * Saves bitmaps as PNG files under the download directory read from CyActivity.dbManager, creates
 * directories, and measures and formats file sizes and dates for display. Each method is static
 * and independent, and saveBitmapToSDCard reports success or failure only through Toast messages
 * shown in the given context.
 */
package com.selvator.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Toast;

import com.selvator.cybrowser.CyActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

@SuppressLint("SimpleDateFormat")
public class FileOption {

	public static void saveBitmapToSDCard(String cachePath,Bitmap bitmap,Context context) {

		FileOutputStream fileOutputStream = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// SD卡已装载，并且可以进行读写
			String downdir=CyActivity.dbManager.getDownloadDir();
			String bitmapName=downdir+"/"+cachePath;
			File bitmapFile=new File(downdir);
			// mkdirs also returns false when the directory already exists, so this message can
			// print even when the write goes on to succeed; the write is attempted either way.
			if(!bitmapFile.mkdirs()){
				System.out.println("创建文件夹失败");
			}
			try {
				fileOutputStream = new FileOutputStream(bitmapName);
				if (fileOutputStream != null) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100,
							fileOutputStream);
					fileOutputStream.close();
					if (bitmap != null) {
						// Recycling frees the caller's bitmap, so it cannot be drawn or saved
						// again after a successful save.
						bitmap.recycle();
						
					}
					Toast.makeText(context,"文件"+bitmapName+"保存成功！" , Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(context, "图片保存出错!",
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			} finally{
				if(fileOutputStream!=null){
					try {
						fileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}else {
			Toast.makeText(context, "请检查SD卡是否挂载!",
					Toast.LENGTH_SHORT).show();
		}
		
	}
	/**
	 * 根据路径判断文件夹是否存在，如果不存在则创建
	 * @param path
	 * @return
	 */
	public static String getDirs(String path){
		File mapFile=new File(path);
		if(!mapFile.exists()){
			mapFile.mkdirs();
		}
		return path;
	}
	/**
	 * 获取文件夹大小
	 * @param file
	 * @return
	 */
	public static double getDirSize(File file) {
		//判断是否为目录
		if (file.isDirectory()) {
		//如果是目录，递归查询文件长度
		File[] fl = file.listFiles();
		double size = 0;
		// listFiles gives null when the directory cannot be read, which counts here as zero bytes.
		if (fl == null) {
			return size;
		}
		for (File f : fl) {
			size = size + getDirSize(f);
		}//循环
		return size;
		} else {
		// Plain files add their byte length, and a path that does not exist gives 0.
		return file.length();
		}}
	/**
	 * 获取文件最后修改时间
	 * @param f 文件
	 * @return 时间
	 */
	public static String getFileLastModifiedTime(File f) {

		long time = f.lastModified();

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

		return formatter.format(time);
	}
	/**
	 * 根据文件大小换算单位
	 * @param length 文件大小
	 * @return 带单位的大小字符串
	 */
	public static String getSizeWithUnit(double length) {
		//要返回的字符串
		String endStr=null;
		// At most two decimals, with trailing zeros dropped: 1536 divides to 1.5 and returns
		// 1.5KB, while 1023 stays 1023B; from 1048576 bytes up the unit is MB.
		DecimalFormat decimalFormat = new DecimalFormat("#.##");
		//判断是B、KB还是MB
		//B
		   if((length/1024)<1){

		    endStr="B";

		   }
		   //KB
		   else if((length/1024/1024)<1){
		    endStr="KB";
		    length=length/1024;

		   }
		   //MB//暂时不考虑G
		   else if((length/1024/1024)>=1){

		    endStr="MB";
		    length=length/1024/1024;

		   }
		   String str = decimalFormat.format(length); 

		  return str+endStr;

		  }
}
