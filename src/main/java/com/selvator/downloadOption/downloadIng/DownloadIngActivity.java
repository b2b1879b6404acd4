/*
 * Shows the downloads that are in progress. onCreate picks one of three layouts: storage not
 * mounted, no entries in DownIngConstants.listUrl, or the list. onResume, which also runs right
 * after onCreate, adds a DownloadItemView for each URL beyond those already shown. The list
 * layout's views are found in initView only when there are downloads, so refreshItemView relies on
 * that lookup having run.
 */
package com.selvator.downloadOption.downloadIng;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.selvator.cybrowser.ExitApplication;
import com.selvator.cybrowser.R;

// 正在下载列表
public class DownloadIngActivity extends Activity {
	private View downloadIng = null;
	
	private View sdUnmounted = null;
	
	private View downloadIngEmpty = null;
	
	private ScrollView downloadIngScrollView;
	
	private LinearLayout downloadIngLinearLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		// This first content view is replaced by one of the inflated layouts below.
		this.setContentView(R.layout.download_ing_list);
		// 获得局部布局
		LayoutInflater inflater = getLayoutInflater();
		// 加载正在下载列表布局
		downloadIng = inflater.inflate(R.layout.download_ing_list,null);
		// 加载SD卡未挂载布局
		sdUnmounted = inflater.inflate(R.layout.sd_unmounted, null);
		downloadIngEmpty = inflater.inflate(R.layout.download_done_ing_empty, null);
		// 得到当前下载数
		int downloadIngSize;
		// 如果SD卡已挂载
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			downloadIngSize = DownIngConstants.listUrl.size();
			// initView must run here, before onResume calls refreshItemView, because that method
			// uses downloadIngLinearLayout.
			if(downloadIngSize > 0) {
				setContentView(downloadIng);
				// 初始化控件
				initView();
			} else {
				setContentView(downloadIngEmpty);
			}
		}else {
			setContentView(sdUnmounted);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Without mounted external storage, no item views are built.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// 刷新控件
			refreshItemView();
		}
	}

	// 初始化各个UI
	private void initView() {
		downloadIngScrollView = (ScrollView)downloadIng.findViewById(R.id.downloadIngScrollView);
		// 设置平滑滚动
		downloadIngScrollView.setSmoothScrollingEnabled(true);
		// 初始化下载列表线性布局
		downloadIngLinearLayout = (LinearLayout)downloadIng.findViewById(R.id.downloadIngLinearLayout);		
	}
	
	// 刷新每个单独的控件信息
	private void refreshItemView() {
		try {
			// Views are added only while the layout holds fewer children than listUrl has entries,
			// so a later onResume with no new downloads adds nothing.
			for(int i=0;i<DownIngConstants.listUrl.size();i++) {
				// A view polls its download from the moment it is built, so one is built only to be added.
				if(downloadIngLinearLayout.getChildCount()<DownIngConstants.listUrl.size()) {
					// 单个拥有多个UI属性的线性布局
					DownloadItemView downloadItemView = new DownloadItemView(this,DownIngConstants.listUrl.get(i));
					// The view id is the index of its URL in listUrl at the time it was built.
					downloadItemView.setId(i);
					// 加入正在下载链表共用的线性布局中
					downloadIngLinearLayout.addView(downloadItemView);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
