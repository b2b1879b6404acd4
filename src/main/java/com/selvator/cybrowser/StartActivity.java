/*
 * Splash screen that chooses between the guide and the main browser screen using a "start" flag in
 * the "lzs" shared preferences. On first launch it writes the flag, opens MyGuideViewActivity with
 * a "start" extra and finishes at once. On later launches it shows the launch layout and opens
 * CyActivity after 1500 ms.
 */
package com.selvator.cybrowser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.selvator.guide.MyGuideViewActivity;

public class StartActivity extends Activity {
	private SharedPreferences sharedPreferences = null;
	private SharedPreferences.Editor editor = null;
	private View startBlank = null;
	private View startLaunch = null;

	@SuppressLint("WorldReadableFiles")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ExitApplication.getInstance().addActivity(this);
		
		// requestWindowFeature must run before any setContentView call, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = getLayoutInflater();

		startBlank = inflater.inflate(R.layout.start_blank, null);
		startLaunch = inflater.inflate(R.layout.start_launch, null);
		
		sharedPreferences = getSharedPreferences("lzs",
				Activity.MODE_WORLD_READABLE);
		editor = sharedPreferences.edit();
		String start = sharedPreferences.getString("start", null);
		// 第一次启动软件
		if (!"firstTime".equals(start)) {
			setContentView(startBlank);

			// 标记已启动过软件
			editor.putString("start", "firstTime");
			// commit writes synchronously, so the flag is stored before the guide activity starts.
			editor.commit();

			Intent intentGuide = new Intent();
			intentGuide.putExtra("start", "firstTime");
			intentGuide.setClass(StartActivity.this, MyGuideViewActivity.class);
			startActivity(intentGuide);
			finish();
		} else {
			setContentView(startLaunch);
			// 启动其它界面非第一次
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intentMainActivity = new Intent();
					intentMainActivity
							.setClass(StartActivity.this, CyActivity.class);
					startActivity(intentMainActivity);
					// finish removes the splash screen from the back stack, so Back from the
					// browser does not return here.
					finish();
				}
			}, 1500);
		} 
	}
}
