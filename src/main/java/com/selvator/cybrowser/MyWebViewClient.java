/*
 * Handles navigation for the browser's WebView. Every link the page follows is loaded again here
 * with network images blocked, the address bar in CyActivity is updated, and cookies are saved
 * when that preference is on. When a page finishes, images are unblocked only if the picture
 * preference is set, and the current back/forward entry is written to the history table. Any older
 * row with the same URL is removed first. Preferences are read through CommonUtils on each
 * callback, so a changed setting applies from the next navigation.
 */
package com.selvator.cybrowser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvator.db.PageItem;
import com.selvator.utils.CommonUtils;

public class MyWebViewClient extends WebViewClient {
	private Context context = null;

	public MyWebViewClient(Context context) {
		this.context = context;
	}

	/**
	 * 所有跳转的链接都在此方法中回调
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// 屏蔽图片时，通过控制图片开关加快网页链接速度
		view.getSettings().setBlockNetworkImage(true);
		// 如果设置中保存cookie为真
		if (CommonUtils.getPreferenceBoolean(context, "saveCookieOrNot")) {
			CommonUtils.saveCookies(context, url);
		}
		// 必须用loadUrl（用于指定不同URL地址） loadData用于指定特定数据
		view.loadUrl(url);
		// 跳转出现了底部的地址框需要保持在主界面显示主界面当前url
		CyActivity.browseBox.setText(url);
		// Returning true tells the WebView that this method handled the navigation, since loadUrl
		// above has already started it.
		return true;
	}

	/**
	 * 加载出错时不做处理
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
	}

	/**
	 * 当前网页加载开始
	 */
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {

		super.onPageStarted(view, url, favicon);
	}

	/**
	 * 当前网页加载完成
	 */
	@Override
	public void onPageFinished(WebView view, String url) {
		// 查看设置，然后决定是否加载图片
		if (CommonUtils.getPreferenceBoolean(context, "loadPictureOrNot")) {
			view.getSettings().setBlockNetworkImage(false);
		}
		try {
			// 如果需要保存历史记录
			if (CommonUtils.getPreferenceBoolean(context, "saveHistoryOrNot")) {
				// 包含后退历史记录
				WebBackForwardList backForwardList = view.copyBackForwardList();
				WebHistoryItem currentItem = backForwardList.getCurrentItem();// 获取之前的文字标题，icon，url
				// 如果数据库中已经存在，删除Url
				if (null != currentItem) {
					// Deleting before adding keeps a single history row per URL, so a revisited
					// page is stored once.
					if (1 == CyActivity.dbManager
							.historyIdExistsOrNot(currentItem.getUrl())) {
						CyActivity.dbManager.historyDelete(currentItem.getUrl());
					}
				PageItem historyModel = new PageItem();
				historyModel.setFavicon(currentItem.getFavicon());
				historyModel.setTitle(currentItem.getTitle());
				historyModel.setUrl(currentItem.getUrl());
				CyActivity.dbManager.historyAdd(
						historyModel,
						BitmapFactory.decodeResource(
								context.getResources(),
								R.drawable.default_favicon));
				}
			}
		} catch (Exception e) {
			// A failure while recording history is only logged, so the superclass callback below
			// still runs.
			e.printStackTrace();
		}
		super.onPageFinished(view, url);
	}
}
