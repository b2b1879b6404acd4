/*
 * Static helpers for the browser screens, mostly acting on CyActivity's static views and on the
 * MyWebView currently shown in its ViewFlipper. They handle focus and the keyboard, restore the
 * title and URL from the back/forward list, take screenshots with a preview, save and share step,
 * run in-page find, clear cookies and cache, and guess file names and MIME types for downloads.
 * The flipper's child index is the shared key: resetPositions keeps each page's _position equal to
 * it, and resetPageBmp stores the page's screenshot at that slot of pagesList. Helpers that cast
 * their Context to Activity fail for any other Context.
 */
package com.selvator.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CacheManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.selvator.cybrowser.CyActivity;
import com.selvator.cybrowser.MyWebView;
import com.selvator.cybrowser.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

//公共方法类
public class CommonUtils {
	//失去焦点并且将光标变为不可编辑状态
	public static void loseFocus() {
		// Turning off touch-mode focus before clearFocus stops the address box from taking focus
		// straight back. Turning it on again lets a later tap focus it.
		CyActivity.browseBox.setFocusableInTouchMode(false);
		CyActivity.browseBox.clearFocus();
		CyActivity.browseBox.setFocusableInTouchMode(true);
	}
	
	//隐藏键盘
	public static void hideSoftKeyboard(Context context) {
		// The context must be an Activity. It is cast to ContextWrapper to get the service and to
		// Activity to get the window token.
		InputMethodManager inputManger = (InputMethodManager) ((ContextWrapper) context).getBaseContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
		if(inputManger != null) {
			inputManger.hideSoftInputFromWindow((((Activity) context).getWindow().getDecorView().getWindowToken()), 0);
		}
	}
	
	//得到当前ViewFlipper children视图索引
	public static int getCurrentWebViewIndex() {
		// Index of the visible page among the flipper children; the same index selects that page's
		// entry in pagesList.
		return CyActivity.viewFlipper.indexOfChild(CyActivity.viewFlipper.getCurrentView());
	}
	
	//移除页面后，使每个页面的_position等于它的索引
	public static void resetPositions() {
		// After a removal, later children shift down. For example, removing child 1 of 3 leaves
		// the old child 2 at index 1, and this loop sets its _position to 1.
		for(int i = 0; i < CyActivity.viewFlipper.getChildCount(); i++) {
			((MyWebView) CyActivity.viewFlipper.getChildAt(i))._position = i;
		}
	}
	
	//得到当前视图
	public static MyWebView getCurrentWebView() {
		return (MyWebView) CyActivity.viewFlipper.getCurrentView();
	}
	 
	//当返回页面或前进页面时，恢复网页标题和URL
	public static void resetTitleAndUrl() {
		try {
			// The current back/forward item gives the title and URL after going back or forward. A
			// null item means nothing has loaded yet, so the start-page defaults are used.
			WebHistoryItem item = getCurrentWebView().copyBackForwardList().getCurrentItem();
			if(item == null) {
				//手动初始化
				initTitleAndUrl();
			} else {
				CyActivity.webTitle.setText(item.getTitle());
				CyActivity.browseBox.setText(item.getUrl());
			}
			
		}catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	//手动初始化网页标题和URL
	public static void initTitleAndUrl() {
		try {
			CyActivity.webTitle.setText("首页");
			CyActivity.browseBox.setText("about:start");
		}catch(Exception e) {
			e.printStackTrace();
		}
		
	}

	//重置页面截屏
	public static void resetPageBmp(Activity activity) {
		Bitmap page = CommonUtils.captureScreen(activity);
		int id = CommonUtils.getCurrentWebViewIndex();
	  
		// An existing slot has its old bitmap recycled and replaced. An index past the end appends
		// instead, so pages are expected to arrive in index order.
		if(id < CyActivity.pagesList.size()) {
			if(CyActivity.pagesList.get(id) != null) {
				CyActivity.pagesList.get(id).recycle();
				CyActivity.pagesList.set(id, null);
			} 
				CyActivity.pagesList.set(id, page);
		} else {
			CyActivity.pagesList.add(page);
		}
	}
	
	//截图并返回Bitmap对象
	public static Bitmap captureScreen(Activity activity) {
		View view = activity.getWindow().getDecorView();
		//允许当前窗口保存缓存信息
		view.setDrawingCacheEnabled(true);
		//获取缓存信息
		view.buildDrawingCache();
		Bitmap bmpSource = view.getDrawingCache();
		
		int statusBarHeight = getStatusBarHeight(activity);//状态栏高度
        int width = getScreenWidth(activity);
		// Crops away the status bar. On a 480x800 screen with a 25 px status bar, the result
		// starts at y=25 and is 480x775.
		Bitmap bmp = Bitmap.createBitmap(bmpSource, 0, statusBarHeight, width, getScreenHeight(activity) - statusBarHeight);
		
		view.destroyDrawingCache();
		
        return bmp;
	}

	
	//截屏结果显示
	public static void captureResultDialog(final Context context, final Bitmap captureBitmap) {
        LayoutInflater captureInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        final View captureView = captureInflater.inflate(R.layout.capture, null);
	    AlertDialog.Builder captureResultBuilder = new AlertDialog.Builder(context);
	    captureResultBuilder.setView(captureView);
	    
	    final AlertDialog captureAlert = captureResultBuilder.create();

	    ImageView captureResultImg = (ImageView)captureView.findViewById(R.id.captureResultImg);
	    Button captureSave = (Button)captureView.findViewById(R.id.captureSave);
	    Button captureShare = (Button)captureView.findViewById(R.id.captureShare);
	    Button captureCancle = (Button)captureView.findViewById(R.id.captureCancle);
	    
	    // Only the preview is scaled to the screen size; save and share use the original
	    // captureBitmap.
	    Bitmap zoomCapture = CommonUtils.bitmapZoomBySize(captureBitmap, CommonUtils.getScreenWidth((Activity)context), CommonUtils.getScreenHeight((Activity)context));
	   
	    captureResultImg.setBackgroundDrawable(new BitmapDrawable(zoomCapture));
	    
	    captureSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					captureAlert.dismiss();
					FileOption.saveBitmapToSDCard( System.currentTimeMillis()+".png", captureBitmap, context);
					    				
			}
		});
	    
	    
	    captureShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					captureAlert.dismiss();
					CommonUtils.shareBitmap(context, captureBitmap);
			}
	    });
	    
	    captureCancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					captureAlert.dismiss();
					if(captureBitmap != null) {
						// Cancel recycles the bitmap, while save and share leave it as it is.
						captureBitmap.recycle();
					}
			}
	    });
	    // The dialog is not cancelable, so the back key does not close it and one of the three
	    // buttons must.
	    captureAlert.setCancelable(false);
	    captureAlert.show();
	}
	
	// 获取状态栏高度
	public static int getStatusBarHeight(Activity activity){
	    //新建矩形
	    Rect frame = new Rect();  
	    //获取窗体可见区域
	    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
	    //返回值
	    return frame.top;   
	}


	// 获取屏幕分辨率宽度
	public static int getScreenWidth(Activity activity){
	    return activity.getWindowManager().getDefaultDisplay().getWidth();
	}


	// 获取屏幕分辨率高度
	public static int getScreenHeight(Activity activity){
	    return activity.getWindowManager().getDefaultDisplay().getHeight();
	}
	
	//更新导航栏信息以及界面转换
	public static void updateInfo(Context context) {
		// Shows the stop icon while the current page is loading and the reload icon otherwise. It
		// then refreshes the page's info and the title and URL fields.
		if(CommonUtils.getCurrentWebView().loadState == MyWebView.LOAD_ING) {
			CyActivity.pageAction.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.page_action_stop));
		} else {
			CyActivity.pageAction.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.page_action_reload));
		} 
		//更新地址和URL
		CommonUtils.getCurrentWebView().query();
		
		//重置地址和URL
		CommonUtils.resetTitleAndUrl();
	}
	
	//缩放到默认尺寸50px*50px
	public static Bitmap bitmapZoomBySize(Bitmap srcBitmap) {
		return bitmapZoomBySize(srcBitmap, 50, 50);
	}
	
	//根据指定的宽度和高度（单位：px）缩放图片
	public static Bitmap bitmapZoomBySize(Bitmap srcBitmap, int newWidth, int newHeight) {
		// Each axis is scaled by target divided by source, separately, so the aspect ratio is not
		// kept. For example, 200x100 to 50x50 gives factors 0.25 and 0.5.
		int srcWidth = srcBitmap.getWidth();
		int srcHeight = srcBitmap.getHeight();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / srcWidth;
		float scaleHeight = ((float) newHeight) / srcHeight;
		
		return bitmapZoomByScale(srcBitmap, scaleWidth, scaleHeight);
	}
	
	//根据指定的宽度和高度缩放比例缩放图片
	public static Bitmap bitmapZoomByScale(Bitmap srcBitmap, float scaleWidth, float scaleHeight) {
		int srcWidth = srcBitmap.getWidth();
		int srcHeight = srcBitmap.getHeight();
		
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// The matrix is applied to the whole source with filtering on. If no bitmap comes back,
		// the unscaled source is returned.
		Bitmap resizedBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcWidth, srcHeight, matrix, true);
		if(resizedBitmap == null) {
			resizedBitmap = srcBitmap;
		}
		
		return resizedBitmap;
	}
	
	//分享网页地址
	public static void shareWebPage(Context context) {
		// Sends the current item as plain text in the form title, space, URL through a system
		// chooser.
		WebHistoryItem item = getCurrentWebView().copyBackForwardList().getCurrentItem();
		String title = item.getTitle();
		String url = item.getUrl();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
		context.startActivity(Intent.createChooser(intent, "分享"));
	}
	

	//分享图片
	public static void shareBitmap(Context context, Bitmap bitmap) {
		// The bitmap is first inserted into the MediaStore image collection, because the send
		// intent carries a content URI.
		Uri imageUri = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,null,null));
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, imageUri);
		context.startActivity(Intent.createChooser(intent, "分享"));
	}
	
	//大写字母
	public static void emulateShiftHeld() { 
		// A left-shift key-down event is sent to the current web view; this method sends no
		// key-up.
		KeyEvent shiftPressEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN,   
		    KeyEvent.KEYCODE_SHIFT_LEFT,   
		    0,   
		    0);   
		shiftPressEvent.dispatch(getCurrentWebView());   
	}
	
	//网页内查找文字 --- begin
    public static void findwordsGone() {
    	CyActivity.findwordsResult.setText("");
    	CyActivity.findwordsEdit.setText("");
		if(CyActivity.findwordsBar.getVisibility() == View.VISIBLE){
			CyActivity.findwordsBar.setVisibility(View.GONE);
        }
    }
    
    public static void findwordsBefore() {
		try {
		      // Clears highlights from the previous search. setFindIsUp is looked up by
		      // reflection, and any failure to find or call it is ignored so the search still goes
		      // ahead.
		      getCurrentWebView().clearMatches();
		      Method m = WebView.class.getMethod("setFindIsUp", Boolean.TYPE);
		      m.invoke(getCurrentWebView(), false);
		} catch (Throwable ignored) {}
    }
    
    public static void findwordsUpdateResult(String find) {
    	// findAll returns the number of matches, which becomes the count text.
    	int resultCount = getCurrentWebView().findAll(find);
    	
    	try {
			Method m = WebView.class.getMethod("setFindIsUp", Boolean.TYPE);
			m.invoke(getCurrentWebView(), true);
		} catch (Throwable ignored) {}
		
	    String resultStr = "共找到" + resultCount + "项";	    
	    CyActivity.findwordsResult.setText(resultStr);	    
    }
    
    public static void findwords(String find) {
    	findwordsBefore();
    	// An empty query only clears highlights and the count text.
    	if(find.length() > 0) {
    		findwordsUpdateResult(find);
    	} else {
    		CyActivity.findwordsResult.setText("");
    	}
    }
    //网页内查找文字 --- end
	
	//判断网络连接是否可用
	public static boolean isNetworkAvailable(Context context) {
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo info = cm.getActiveNetworkInfo();
	    // True only when an active network exists and reports itself as connected.
	    if(info != null && info.isConnected()) {
	    	return true;
	    } else {
	    	return false;
	    }
	}
	
	//根据URL获取本地缓存文件名
	public static String getImageName(String url) {
		return CyActivity.dbManagerOfCache.query(url);
	}
	
	//从本地缓存读取图片
	public static Bitmap getPictureFromCache(String url, Context context) {
		Bitmap bitmap = null;
		// The file name inside the webviewCache folder comes from the cache database lookup for
		// this URL. A missing or unreadable file is caught as an IOException, and null is
		// returned.
		File file = new File(context.getCacheDir() + "/webviewCache/" + getImageName(url));
		FileInputStream is;
		try {
			is = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
        return bitmap;
	}
	
	//获取文件MIMEType
	@SuppressLint("DefaultLocale")
	public static String getMIMEType(String fName) {
		String type = "*/*";
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length() ).toLowerCase();
		
		if(end.equals("pdf")) {
    		type = "application/pdf";
    	} else if(end.equals("doc") || end.equals("txt")) {
    		type = "text/plain";
    	} else if(end.equals("m4a") || end.equals("mp3") || end.equals("mid") ||
    			end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
    		type = "audio/*";
    	} else if(end.equals("3gp") || end.equals("mp4") || end.equals("avi")) {
    		type = "video/*";
    	} else if(end.equals("jpg") || end.equals("gif") || end.equals("png") ||
    			end.equals("jpeg") || end.equals("bmp")) {
    		type = "image/*";
    	} else if(end.equals("apk")) {
    		type = "application/vnd.android.package-archive";
    	} 
    	
        return type;
	}
	
	//服务器下载文件的文件名获取
	public static String getFileName(String contentDisposition, String url) {
		String fileName = null;
		
		try {
			 // Expects a quoted value such as filename="report.pdf": adding 2 skips the equals
			 // sign and opening quote, and length - 1 drops the closing quote, giving report.pdf.
			 // A null header throws and falls back to the URL.
			 fileName = baseFileName(contentDisposition.substring(contentDisposition.lastIndexOf("=") + 2, contentDisposition.length() - 1));
		}catch(Exception e) {
			try {
				fileName = CommonUtils.getFileNameByUrl(url);
			}catch(Exception ex) {
			}
			//如果以上两种方式都无法取等到文件名，则自动以时间戳加后缀名命名
			if(fileName == null || "".equals(fileName.trim())) {
				// The timestamp name is used only when header parsing threw and the URL lookup
				// gave no usable name.
				fileName = System.currentTimeMillis() + ".tmp";
			}
		}
		return fileName;
	}
	
	//从URL中解析文件名
	public static String getFileNameByUrl(String url) throws Exception {
		URL _url = new URL(url);
		HttpURLConnection conn = (HttpURLConnection)_url.openConnection();
		String content_disposition = null;
		
        // Header names are matched without regard to case, and only the first content-disposition
        // value is used. Without one, the parse below throws a NullPointerException to the caller.
        for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {  
            if("content-disposition".equalsIgnoreCase(entry.getKey())) {
            	content_disposition = entry.getValue().get(0);
            	break;
            }
        }
        
        conn.disconnect();
        String fileName = baseFileName(content_disposition.substring(content_disposition.lastIndexOf("=") + 2, content_disposition.length() - 1));
        
        return fileName;
	}
	
	//去掉文件名中的目录部分
	private static String baseFileName(String name) {
		// Keeps only the text after the last forward or back slash, so ../x/a.txt gives a.txt. A
		// name without slashes is kept whole, and a bare . or .. becomes empty.
		String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		if(".".equals(base.trim()) || "..".equals(base.trim())) {
			return "";
		}
		return base;
	}
	
	//获取SharedPreference的值（boolean）
	public static boolean getPreferenceBoolean(Context context, String key) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Missing keys read as true, so a switch that was never set counts as on.
		return sp.getBoolean(key, true);
	}
	
	//获取SharedPreference的值（String）
	public static String getPreferenceString(Context context, String key) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString(key, "");
	}
	
	//判断URL是否可用
	public static boolean urlCanUseOrNot(String urlStr) {
		// Returns true only for HTTP 200 within the 3000 ms connect timeout. Any other status or
		// any exception gives false.
		boolean urlCanUse = true;
		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(3000);
			int responseCode = conn.getResponseCode();
			conn.disconnect();
			if(responseCode == HttpURLConnection.HTTP_OK) {
				return urlCanUse;
			} else {
				return !urlCanUse;
			}
		} catch(Exception e) {
			urlCanUse = !urlCanUse;
			return urlCanUse;
		}
	}
	
	//保存Cookies
	public static void saveCookies(Context context, final String urlStr) {
		// Runs on a new thread because it opens a network connection.
		new Thread(new Runnable() {
			public void run() {
				try {
					CookieSyncManager.createInstance(context);
			    	CookieManager cookieManager = CookieManager.getInstance();
			    	cookieManager.setAcceptCookie(true);
			    	// Session cookies are dropped before the fetched cookie is stored.
			    	cookieManager.removeSessionCookie();
			    	
			    	URL url = new URL(urlStr);
			    	URLConnection conn = url.openConnection();
			    	//设置连接超时
			    	conn.setConnectTimeout(3000);
			    	String key = null;
			    	// For HTTP, header index 0 is the status line with a null key, so the scan
			    	// starts at 1. Only the first Set-Cookie header is stored, under urlStr.
			    	int i = 1;
			    	while((key = conn.getHeaderFieldKey(i)) != null) {
			    		 if (key.equalsIgnoreCase("set-cookie")) {
			    			 String cookieVal = conn.getHeaderField(i);
			    			 cookieManager.setCookie(urlStr, cookieVal);
			    			 break;
			    		 }
			    		i++;
			    	}
			    	CookieSyncManager.getInstance().sync();
			    	
				} catch (Exception e) {
			    	e.printStackTrace();
			    }
			}
		}).start();

	}
	
	//不保存Cookies
	public static void notSaveCookies(Context context) {
		CookieSyncManager.createInstance(context);
    	CookieManager cookieManager = CookieManager.getInstance();
    	// Besides deleting stored cookies, this stops the manager from accepting new ones;
    	// clearAllCookies only deletes.
    	cookieManager.setAcceptCookie(false);
    	cookieManager.removeAllCookie();
    	CookieSyncManager.getInstance().sync(); 
	}
	
	//清除所有Cookies
	public static void clearAllCookies(Context context) {
		CookieSyncManager.createInstance(context);
    	CookieManager cookieManager = CookieManager.getInstance();
    	cookieManager.removeAllCookie();
    	CookieSyncManager.getInstance().sync();
	}
	
	//清除dir中在time以前修改的缓存文件
	public static void clearCacheManual(File dir, long time)  {
		// Only direct children are checked, and a null directory or a null listing changes
		// nothing. Passing the current time removes every file modified before the call.
		if(dir != null) {
			File[] files = dir.listFiles();
			if(files != null) {
				for(File file : files) {
					if(file.lastModified() < time) {
						file.delete();
					}
				}
			}
		}
		
	}
	
	//APP退出时清除所有缓存
	public static void clearCacheQuit(Context context) {
		// Deletes the direct children of the cache base directory, then the directory itself, then
		// the two web databases.
		File file = CacheManager.getCacheFileBaseDir();
		if(file != null) {
			File[] files = file.listFiles();
			if(files != null) {
				for(File f : files) {
					f.delete();
				}
			}
			file.delete();
		}
		
		//删除网页数据库记录
		context.deleteDatabase("webview.db");
		//删除下载的图片记录
		context.deleteDatabase("webviewCache.db");
	}
}
