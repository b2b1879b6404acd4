/*
 * Shows the browser settings screen and applies two switches at once to the live browser state
 * held in CyActivity's static fields. A listener on the default SharedPreferences handles the
 * form-data and cookie keys, either changing every WebView in the shared ViewFlipper or turning
 * cookies off. The clear-history item opens a dialog whose chosen deletions run on a background
 * thread, which then posts to the static handler so the toast appears on the UI thread.
 */
package com.selvator.settings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.webkit.CacheManager;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.CheckBox;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.selvator.cybrowser.CyActivity;
import com.selvator.cybrowser.R;
import com.selvator.utils.CommonUtils;

@SuppressLint("HandlerLeak")
public class SettingsActivity extends PreferenceActivity {
	/**
	 * Static so the clearing thread can reach it through the class; each onCreate replaces it with
	 * a handler bound to the newest instance.
	 */
	private static Handler mHandler = null;
	/** SharedPreferences holds its listeners weakly: this field keeps the listener as long as the screen. */
	private SharedPreferences.OnSharedPreferenceChangeListener listener = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		
		// The parent of the standard title view gets the title-bar background, so the window must
		// have the default title; findViewById returns null otherwise.
		View bv = findViewById(android.R.id.title); 
		((View)bv.getParent()).setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebar_background));
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
		
		sp.registerOnSharedPreferenceChangeListener(listener = new SharedPreferences.OnSharedPreferenceChangeListener(){

			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
					String key) {
				// Called for a change to any key, but only these two keys are acted on. Each reads
				// the new value with true as the default.
				if("saveFormDataOrNot".equals(key)) {
					//如果点击保存表单数据
					boolean saveFormData = sharedPreferences.getBoolean(key, true);
					ViewFlipper viewFlipper = CyActivity.viewFlipper;
					int webViewCount = viewFlipper.getChildCount();
					// Each flipper child is cast to WebView, so the flipper must hold only
					// WebViews. Turning the switch off also wipes stored form data.
					if(saveFormData) {
						for(int i = 0; i < webViewCount; i++) {
							((WebView)viewFlipper.getChildAt(i)).getSettings().setSaveFormData(true);
						}
					} else {
						for(int i = 0; i < webViewCount; i++) {
							WebView webView = (WebView) viewFlipper.getChildAt(i);
							webView.getSettings().setSaveFormData(false);
							WebViewDatabase.getInstance(SettingsActivity.this).clearFormData();
						}
					}
					
				} else if("saveCookieOrNot".equals(key)) {
					boolean saveCookieOrNot = sharedPreferences.getBoolean(key, true);
					// Only switching off acts here: notSaveCookies stops accepting cookies and
					// deletes the stored ones.
					if(!saveCookieOrNot) {
						CommonUtils.notSaveCookies(SettingsActivity.this);
					}
					
				}
				
			}
			
		});
		
		// onCreate runs on the UI thread, so this handler uses the main looper. The clearing
		// thread's toast is therefore shown there, and the message's contents are never read.
		mHandler = new Handler(Looper.myLooper()) {
				
	        @Override
	        @SuppressLint("HandlerLeak") 
	        public void handleMessage(Message msg) {
	    			Toast.makeText(SettingsActivity.this, "清除成功", Toast.LENGTH_SHORT).show();
	        }
        };	
	}
	
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		String key = preference.getKey();
		
		// Only the clear-history item opens a dialog, and every key still passes to the
		// superclass, whose result is returned.
		if("clearHistory".equals(key)) {
			View view = getLayoutInflater().inflate(R.layout.clear_history, null);
			final CheckBox checkBoxHistory = (CheckBox) view.findViewById(R.id.checkBoxHistory);
			final CheckBox checkBoxCache = (CheckBox) view.findViewById(R.id.checkBoxCache);
			final CheckBox checkBoxCookies = (CheckBox) view.findViewById(R.id.checkBoxCookies);
			final CheckBox checkBoxFormData = (CheckBox) view.findViewById(R.id.checkBoxFormData);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
			builder.setTitle("清除记录");
			builder.setView(view);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					final Runnable clearThread = new Runnable() {
														
							public void run() {
									if(checkBoxHistory.isChecked()) {
										CyActivity.dbManager.historyDeleteAll(); 
									}
									// Passing the current time deletes every cache file modified
									// before now.
									if(checkBoxCache.isChecked()) {
										//清除缓存
										CommonUtils.clearCacheManual(CacheManager.getCacheFileBaseDir(), System.currentTimeMillis());
									}
									if(checkBoxCookies.isChecked()) {
										CommonUtils.clearAllCookies(SettingsActivity.this);
									}
									if(checkBoxFormData.isChecked()) {	
										WebViewDatabase.getInstance(SettingsActivity.this).clearFormData();
									}
									
									// The toast is sent only when at least one box is ticked.
									if(checkBoxHistory.isChecked() || checkBoxCache.isChecked() || checkBoxCookies.isChecked() || checkBoxFormData.isChecked()) {
											Message msg = Message.obtain();
											SettingsActivity.mHandler.sendMessage(msg);
									}
																    	
							}
					};
				    						
				Thread thread = new Thread(clearThread);
				thread.start();
				}
			});
				
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});   	 
			AlertDialog alert = builder.create();
			alert.show();

		}
	
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
}
