/*
 * A WebView used as one page of a ViewFlipper. It overlays a thin progress bar and a grid of
 * first-page shortcuts as child views, flips pages on swipes that start at a screen edge, and
 * shows page script alerts, confirms and prompts as native dialogs. The grid lists the first-page
 * items from CyActivity.dbManager plus a trailing add cell. Tapping an item loads its URL, and a
 * background thread waits for loadState to reach LOAD_DONE before saving the page favicon.
 * MyWebChromeClient sets loadState and the progress bar, and removes the grid once loading starts.
 * Title and stop-button updates are made only when _position equals the current page index from
 * CommonUtils.
 */
package com.selvator.cybrowser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import com.selvator.db.PageItem;
import com.selvator.firstPage.AddItemActivity;
import com.selvator.firstPage.FirstPageAdapter;
import com.selvator.utils.CommonUtils;

import java.util.List;

/*
 * define MyWebView
 */
@SuppressLint("ViewConstructor")
public class MyWebView extends WebView {

	private LayoutInflater inflater;
	private float sx; // 手机屏幕宽度
	private float fromX;
	private Activity activity;
	private Context context;
	private ProgressBar progressbar;
	/**
	 * Written by MyWebChromeClient on the UI thread and read by the favicon thread, hence
	 * volatile. It starts at 0, which is neither LOAD_DONE nor LOAD_ING.
	 */
	public volatile int loadState;
	public static final int LOAD_DONE = 2; // 网页载入结束
	public static final int LOAD_ING = 3; // 网页载入中

	private PageItem clickPageItem;
	private List<PageItem> pageItems;
	/**
	 * Becomes GRIDVIEW_GONE when loading first reports progress below 100; nothing in this class
	 * sets it back.
	 */
	public int gridViewState = GRIDVIEW_EXIST;
	private int click_id;
	private boolean updateFavionFlag;
	public static final int GRIDVIEW_EXIST = 4 ; // 首页网格显示中
	public static final int GRIDVIEW_GONE = 5; // 首页网格已移除
	/**
	 * Compared with CommonUtils.getCurrentWebViewIndex() to decide whether this page may change
	 * the shared title and page-action button.
	 */
	public int _position = -1; // webview needed to change
	private ViewFlipper flipper;
	private View gridLayout;
	public GridView gridView;
	private int longClick_id;
	public PageItem longClickPageItem;

	public MyWebView(Context context, ViewFlipper flipper) {
		
		super(context);
		
		this.flipper = flipper;
		activity = (Activity) context;
		this.context = context;
		// Width in pixels; used both for the right-edge swipe test and for the grid width.
		sx = activity.getWindowManager().getDefaultDisplay().getWidth();
		
		// add progressbar
		progressbar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
		// WebView places children in AbsoluteLayout coordinates: the bar is 3 pixels high at
		// (0,0), and onScrollChanged moves it.
		progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.MATCH_PARENT, 3, 0, 0));
		addView(progressbar);
		progressbar.setVisibility(View.GONE);
		
		// add gridview to webview
		inflater = LayoutInflater.from(activity);
		gridLayout = inflater.inflate(R.layout.firstpage, null);
		gridView = (GridView) gridLayout.findViewById(R.id.gridViewFirstPage);
		// Leaves a 10-pixel margin on each side: on a 480-pixel screen the grid is 460 wide at
		// x=10, y=10.
		gridView.setLayoutParams(new AbsoluteLayout.LayoutParams(
				(int) (sx - 20), AbsoluteLayout.LayoutParams.MATCH_PARENT, 10,
				10));
		gridView.setVerticalScrollBarEnabled(false);
		gridView.setOnItemClickListener(new FirstPageOnItemClickListener());
		gridView.setOnItemLongClickListener(new FirstPageOnItemLongClickListener());
		gridView.setSelector(R.drawable.gridview_item_selector);
		addView(gridView);
		
		// The shared page-action button shows reload for a page that is not loading.
		CyActivity.pageAction.setBackgroundDrawable(getResources().getDrawable(R.drawable.page_action_reload));
		query();
		CommonUtils.initTitleAndUrl(); 
		setWebChromeClient(new MyWebChromeClient()); 
	}

	/*
	 * Flip pages get events(non-Javadoc)
	 * 
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent evt) {

		// click events get true, but long click gets false, try click andLong click here.
		boolean consumed = super.onTouchEvent(evt);

		switch (evt.getAction()) {
		case MotionEvent.ACTION_DOWN:
			fromX = evt.getX();
			break;

		case MotionEvent.ACTION_UP:
			float toX = evt.getX();
			float distance = Math.abs(fromX - toX);
			System.out.println("fromX===>" + fromX + "  toX====>" + toX);
			// A swipe counts only if it starts within 5 pixels of an edge and travels over 100
			// pixels inward. For example, down at x=3 and up at x=150 gives distance 147, so the
			// previous page shows. With sx=480, down at 477 and up at 300 gives 177, so the next
			// page shows.
			if (fromX <= 5 && fromX < toX && distance > 100) {
				CommonUtils.resetPageBmp(activity);
				flipper.setInAnimation(AnimationUtils.loadAnimation(getContext(),
						R.anim.push_right_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(),
						R.anim.push_right_out));
				CommonUtils.findwordsGone(); 
				flipper.showPrevious();
				CommonUtils.updateInfo(context); 
			} 
			else if (fromX >= sx - 5 && fromX > toX && distance > 100) {
				CommonUtils.resetPageBmp(activity);
				flipper.setInAnimation(AnimationUtils.loadAnimation(getContext(),
						R.anim.push_left_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(),
						R.anim.push_left_out));
				CommonUtils.findwordsGone();
				flipper.showNext();
				CommonUtils.updateInfo(context);
			}
			break;
		default:
			break;
		}

		// Returning true for ACTION_DOWN is what keeps the later ACTION_UP coming to this method,
		// so the swipe test can run.
		return consumed || this.isClickable();
	}

	/*
	 * adjust view scrolls with WebView( non-Javadoc)
	 * 
	 * @see android.view.View#onScrollChanged(int, int, int, int)
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {

		// Children scroll with the page content, so both overlays are moved by the scroll offset
		// to stay in view; at t=200 the grid sits at y=210.
		AbsoluteLayout.LayoutParams alp_progressbar = (AbsoluteLayout.LayoutParams) progressbar
				.getLayoutParams();
		alp_progressbar.x = l;
		alp_progressbar.y = t;
		progressbar.setLayoutParams(alp_progressbar);

		AbsoluteLayout.LayoutParams alp = (AbsoluteLayout.LayoutParams) gridView
				.getLayoutParams();
		alp.x = l + 10;
		alp.y = t + 10;
		gridView.setLayoutParams(alp);

		super.onScrollChanged(l, t, oldl, oldt);

	}

	@Override
	public void goBack() {
		super.goBack();
	}

	class FirstPageOnItemClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			
			// Queries again so the position matches the grid's rows. On the add cell, position
			// equals the size, so get throws; the exception is printed and clickPageItem and
			// click_id keep their earlier values.
			pageItems = CyActivity.dbManager.firstItemQuery();
			try {
				clickPageItem = pageItems.get(position);
				click_id = clickPageItem.get_id();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// add item to firstpage
			if (position == pageItems.size()) {
				Intent intent = new Intent();
				intent.putExtra("editFlag", "add");
				intent.setClass(activity, AddItemActivity.class);
				activity.startActivityForResult(intent, 1);
			} 
			// or load web url
			else {
				String url_head = "http://";
				String url_text = clickPageItem.getUrl();
				if (!url_text.contains("http://") && !url_text.contains("https://")) {
					url_text = url_head.concat(url_text);
				}
				getSettings().setBlockNetworkImage(true);
				// Cookies are saved for the URL before loading, and only when the
				// "saveCookieOrNot" preference is set.
				if (CommonUtils.getPreferenceBoolean(context, "saveCookieOrNot")) {
					CommonUtils.saveCookies(context, url_text);
				}
				loadUrl(url_text);
				// Polls until loadState reaches LOAD_DONE, then, on the UI thread that WebView
				// methods belong to, posts the URL to the handler and stores the favicon under
				// click_id. After updateFavionFlag is set, nothing in this class clears it, so
				// later clicks skip this loop.
				new Thread(new Runnable() {
					@Override
					public void run() {

						while (!updateFavionFlag) {

							if (loadState == LOAD_DONE) {
								updateFavionFlag = true;
								activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
								// URL and favicon come from the current history entry; both stay
								// null if there is none.
								WebHistoryItem item = copyBackForwardList().getCurrentItem();
								String click_url = null; 
								Bitmap favicon = null;
								if (item != null) {
									click_url = item.getUrl();
									favicon = item.getFavicon();
								}
								/*
								 * Notice the MainActivity that it should be
								 * time to change the webTitle and url
								 */
								try {
									WebBackForwardList webhistory = CommonUtils.getCurrentWebView().copyBackForwardList(); 
									// The URL goes to CyActivity.mHandler only when this page is
									// the current one and that page has history.
									if (CommonUtils.getCurrentWebViewIndex() == _position && webhistory.getSize() != 0) {
										Message msg = Message.obtain();
										msg.obj = click_url;
										CyActivity.mHandler.sendMessage(msg);
									}
								} catch (Exception e) {
									e.printStackTrace();
								} 
								try {
									// Scaling or storage failures are printed and skipped, so the
									// item keeps its old favicon.
									favicon = CommonUtils.bitmapZoomBySize(favicon);
									CyActivity.dbManager.firstItemUpdateFavion(favicon, click_id);
								} catch (Exception e) {
									e.printStackTrace();
								}
								}
								});
							}
						}
					}
				}).start();
			}
		}
	}

	class FirstPageOnItemLongClickListener implements AdapterView.OnItemLongClickListener {

		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			
			// Queries again for the same reason as a tap, with the same caught exception on the
			// add cell.
			pageItems = CyActivity.dbManager.firstItemQuery();
			try {
				longClickPageItem = pageItems.get(position);
				longClick_id = longClickPageItem.get_id();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The add cell gets no menu; returning false leaves that long press unhandled.
			if (position != pageItems.size()) {
				
				String[] array = { "编辑", "删除" };
				Dialog alertDialog = new AlertDialog.Builder(context).setItems(array, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						// Edit opens AddItemActivity with the item's _id and request code 1.
						// Delete removes the row by id, then rebuilds the grid.
						if (which == 0) {
							Intent intent = new Intent();
							intent.putExtra("editFlag", "edit");
							intent.putExtra("_id", longClick_id);
							intent.setClass(activity, AddItemActivity.class);
							activity.startActivityForResult(intent, 1);
							System.out.println("编辑");
						} 
						else if(which == 1){
							CyActivity.dbManager.firstItemDelete(longClick_id);
							query();
							System.out.println("删除");
						}
					}
				}).create();
				alertDialog.show();
				// The menu takes the long press, so the grid does not also click the item.
				return true;
			}
			return false;

		}
	}

	/*
	 * function to show pageItems in firstPage
	 */
	public void query() {
		
		// Builds a new adapter on every call, so the grid always shows the latest rows, including
		// the trailing add cell.
		pageItems = CyActivity.dbManager.firstItemQuery();
		FirstPageAdapter firstPageAdapter = new FirstPageAdapter(pageItems,
				context);
		gridView.setAdapter(firstPageAdapter);

	}

	private class MyWebChromeClient extends WebChromeClient {
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			// At 100 the bar hides, the button returns to reload whatever page is current, and
			// LOAD_DONE releases the waiting favicon thread.
			if (newProgress == 100) {
				
				progressbar.setVisibility(View.GONE);
				CyActivity.pageAction.setBackgroundDrawable(getResources().getDrawable(R.drawable.page_action_reload));
				loadState = LOAD_DONE;
				
			} 
			else {
				
				// Once the grid is removed, indexOfChild returns -1 and getChildAt gives null, so
				// the removal happens only once.
				if (getChildAt(indexOfChild(gridView)) != null) {
					removeView(gridView);
					gridViewState = GRIDVIEW_GONE; 
				}

				// resetFindWords view
				String findwordsStr = CyActivity.findwordsEdit.getText().toString(); 
				CommonUtils.findwords(findwordsStr);

				// progressbar
				if (progressbar.getVisibility() == View.GONE) {
					progressbar.setVisibility(View.VISIBLE);
				}
				progressbar.setProgress(newProgress);
				// The stop icon is shown only when this page is the current one and that page has
				// history.
				WebBackForwardList webhistory = CommonUtils.getCurrentWebView().copyBackForwardList();
				if (CommonUtils.getCurrentWebViewIndex() == _position && webhistory.getSize() != 0) {
					CyActivity.pageAction.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.page_action_stop));
					
				}
				loadState = LOAD_ING;
			}
			super.onProgressChanged(view, newProgress);
		}

		/*
		 * dynamic change webTitle
		 * 
		 * @see android.webkit.WebChromeClient#onReceivedTitle(android.webkit.
		 * WebView, java.lang.String)
		 */
		@Override
		public void onReceivedTitle(WebView view, String title) {
			
			WebBackForwardList webhistory = CommonUtils.getCurrentWebView().copyBackForwardList();
			
			// Only the current page may set the shared title, so a background page that finishes
			// loading does not overwrite it.
			if (CommonUtils.getCurrentWebViewIndex() == _position && webhistory.getSize() != 0) {
				CyActivity.webTitle.setText(title);
				
			}
		}
		
		/*
		 * The back key cancels a page dialog; the page's script gets that answer and goes on.
		 */
		private void cancelOnBack(AlertDialog.Builder builder, final JsResult result) {
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					result.cancel();
				}

			});
		}

		/*
		 * Intercept alert window here
		 */
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
			builder.setTitle("对话框");
			builder.setMessage(message);

			// 点击确定后调用 result.confirm()
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							result.confirm();

						}

					});

			cancelOnBack(builder, result);
			builder.create().show();
			// Returning true tells WebView that this dialog handles the alert, so its own default
			// dialog is not shown.
			return true;
		}

		/*
		 * Intercept confirm window here
		 */
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					view.getContext());
			builder.setTitle("对话框");
			builder.setMessage(message);
			// 点击确定后调用 result.confirm()，取消则调用 result.cancel()
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							result.confirm();

						}

					});
			// Both the cancel button and back-key cancellation report cancel to the script.
			builder.setNeutralButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							result.cancel();

						}

					});

			cancelOnBack(builder, result);
			builder.create().show();
			return true;
		}

		/*
		 * Intercept prompt window here
		 */
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, final JsPromptResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					view.getContext());
			builder.setTitle("对话框");
			builder.setMessage(message);
			final EditText et = new EditText(view.getContext());
			et.setSingleLine();
			// The default value is only a hint, so confirming an empty field returns an empty
			// string, not defaultValue.
			et.setHint(defaultValue);
			builder.setView(et);
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							result.confirm(et.getText().toString());
						}

					});
			builder.setNeutralButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							result.cancel();

						}

					});

			cancelOnBack(builder, result);
			builder.create().show();

			return true;
		}

	}

}
