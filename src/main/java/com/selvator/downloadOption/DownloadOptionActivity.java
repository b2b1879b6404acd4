/*
 * Shows a three-tab screen, with downloads in progress, finished downloads and a file browser,
 * each tab running its own child activity inside this ActivityGroup. After the tabs are built, the
 * tab labels are restyled once, and again on every tab change, so that only the selected tab has
 * black text.
 */
package com.selvator.downloadOption;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabWidget;
import android.widget.TextView;

import com.selvator.cybrowser.ExitApplication;
import com.selvator.cybrowser.R;
import com.selvator.downloadOption.donwloadDone.DownloadDoneActivity;
import com.selvator.downloadOption.downloadIng.DownloadIngActivity;
import com.selvator.downloadOption.fileExplorer.FileListActivity;

public class DownloadOptionActivity extends ActivityGroup {

	private TabHost tabHost;

	private static final String DOWNLOAD_ING = "正在下载";
	private static final String DOWNLOAD_DONE = "下载完成";
	private static final String FILE_EXPLORER = "文件管理";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature has to run before this call; Android throws if it comes after the
		// content is set.
		setContentView(R.layout.download_option);

		tabHost = (TabHost) findViewById(R.id.downloadOptionTabhost);
		// Passing the local activity manager is needed for tabs whose content is an Intent to
		// start activities.
		tabHost.setup(getLocalActivityManager());

		Intent downloadIngIntent = new Intent();
		downloadIngIntent.setClass(this, DownloadIngActivity.class);
		Intent downloadDoneIntent = new Intent();
		downloadDoneIntent.setClass(this, DownloadDoneActivity.class);
		Intent fileExplorerIntent = new Intent();
		fileExplorerIntent.setClass(this, FileListActivity.class);

		// The order in which tabs are added sets their indexes 0, 1 and 2, which updateTabStyle
		// compares with getCurrentTab.
		tabHost.addTab(tabHost
				.newTabSpec("downloadIngSpec").setIndicator(DOWNLOAD_ING).setContent(downloadIngIntent));
		tabHost.addTab(tabHost.newTabSpec("downloadDoneSpec")
				.setIndicator(DOWNLOAD_DONE).setContent(downloadDoneIntent));

		tabHost.addTab(tabHost.newTabSpec("fileExplorerSpec")
				.setIndicator(FILE_EXPLORER).setContent(fileExplorerIntent));

		// The listener fires only on a change, so the first tab is styled here.
		updateTabStyle(tabHost);

		tabHost.setOnTabChangedListener(new OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {

				updateTabStyle(tabHost);
			}
		});
	}

	private void updateTabStyle(TabHost tabHost) {

		TabWidget tabWidget = tabHost.getTabWidget();

		// Every tab is restyled each time, so the tab that was selected before goes back to the
		// unselected colour.
		for (int i = 0; i < tabWidget.getChildCount(); i++) {

			//Setting the background no matter selected is true or false
			final View view = tabWidget.getChildAt(i);
			view.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.titlebar_background));

			final TextView text = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
			text.setTextSize(18);

			if (tabHost.getCurrentTab() == i) { //Setting Tab Title Color according to selected true or false
				text.setTextColor(Color.BLACK);
			} else {
				// Unselected tabs get this fully opaque ARGB colour.
				text.setTextColor(0xff4a708b);
			}

			//center the tab title
			final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) text.getLayoutParams();
			params.width = WindowManager.LayoutParams.FILL_PARENT;
			params.height = WindowManager.LayoutParams.FILL_PARENT;
			text.setLayoutParams(params);
			text.setGravity(Gravity.CENTER);

		}
	}
}
