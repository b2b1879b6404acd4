/*
 * Runs the browser's main screen. A ViewFlipper holds one MyWebView per open page, and the address
 * box either loads a URL or builds a search URL from the typed words. Buttons, a popup menu and
 * long-press dialogs lead to pages, bookmarks, history, downloads, settings and in-page find.
 * onCreate opens the databases and the icon store, finds the views, adds the first page and wires
 * the listeners; every later page is added by the same steps: append it, set _position to its
 * child index, then display it. Screens started for a result report back through the result code,
 * which onActivityResult switches on.
 */
package com.selvator.cybrowser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebIconDatabase;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.selvator.bookmark.BookmarkActivity;
import com.selvator.db.DBManager;
import com.selvator.db.DBManagerOfCache;
import com.selvator.db.PageItem;
import com.selvator.downloadOption.DownloadOptionActivity;
import com.selvator.downloadOption.downloadIng.MyWebViewDownLoadListener;
import com.selvator.guide.MyGuideViewActivity;
import com.selvator.history.HistoryActivity;
import com.selvator.pages.PagesActivity;
import com.selvator.settings.SettingsActivity;
import com.selvator.utils.CommonUtils;
import com.selvator.utils.FileOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the browser UI and serves as click listener for the toolbar and find-bar buttons; the
 * nested listener classes use its static views and databases.
 */
@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class CyActivity extends Activity implements View.OnClickListener {

	// Search URL prefixes; MyOnEditorActionListener appends the URI-encoded box text to the one
	// chosen by the searchWith preference.
	private static final String BAIDU = "http://www.baidu.com/s?wd=";
	private static final String GOOGLE = "http://www.google.com.hk/search?hl=zh-CN&source=hp&q=";
	private static final String BIYING = "http://cn.bing.com/search?q=";
	// These public static view references are reassigned by findViews on each onCreate, so they
	// point at the views of the most recently created instance.
	public static EditText findwordsEdit = null;
	public static RelativeLayout findwordsBar = null;
	public static TextView findwordsResult = null;

	public static TextView webTitle = null;
	public static EditText browseBox = null;
	public static ImageButton pageAction = null;
	public static ViewFlipper viewFlipper = null;
	// Page snapshots, indexed like the flipper's children: closing a page removes the bitmap at
	// that page's index.
	public static List<Bitmap> pagesList = new ArrayList<Bitmap>();

	public static DBManager dbManager = null;
	public static DBManagerOfCache dbManagerOfCache = null;

	// Bound to the looper of the thread running onCreate; a message's obj must be a String, and it
	// is written into the address box.
	public static Handler mHandler = null;

	// Null when no menu exists; getPopupWindow and the menu's own touch handler set it back to
	// null after dismissing it.
	private PopupWindow popupWindow = null;
	private ImageButton pages = null;
	private ImageButton option = null;

	private ImageButton findwordsLeft = null;
	private ImageButton findwordsRight = null;
	private ImageButton findwordsCancle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with ExitApplication, whose exit is what ConfirmExit calls when the user
		// confirms.
		ExitApplication.getInstance().addActivity(this);

		// The title feature must be dropped before setContentView; requesting it afterwards
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cy);

		// Existing preference values are not overwritten; the defaults from the settings XML only
		// fill in keys that were never set.
		PreferenceManager.setDefaultValues(this, R.xml.settings, false);
		dbManager = new DBManager(this);
		dbManagerOfCache = new DBManagerOfCache(this);
		// Opens the favicon store in an icons directory under the cache dir, obtained through
		// FileOption.getDirs.
		WebIconDatabase.getInstance().open(
				FileOption.getDirs(getCacheDir() + "/icons/"));// 创建icon数据库

		// Order matters: setViewFlipper needs the flipper already found, and setListeners needs
		// every button and box found.
		findViews();
		setViewFlipper(viewFlipper);
		setListeners();

		mHandler = new Handler(Looper.myLooper()) {
			@Override
			public void handleMessage(Message msg) {
				String click_url = (String) msg.obj;
				browseBox.setText(click_url);
			};
		};
	}

	@Override
	protected void onResume() {
		// Reruns the current page's query before resuming, the same step onActivityResult takes
		// after each first-page change.
		CommonUtils.getCurrentWebView().query();
		super.onResume();
	}

	/**
	 * initialize UI components;
	 */
	public void findViews() {
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		pageAction = (ImageButton) findViewById(R.id.pageAction);
		pages = (ImageButton) findViewById(R.id.pages);
		option = (ImageButton) findViewById(R.id.option);
		browseBox = (EditText) findViewById(R.id.browseBox);
		webTitle = (TextView) findViewById(R.id.webTitle);

		findwordsBar = (RelativeLayout) findViewById(R.id.findwordsBar);
		findwordsLeft = (ImageButton) findViewById(R.id.findwordsLeft);
		findwordsRight = (ImageButton) findViewById(R.id.findwordsRight);
		findwordsCancle = (ImageButton) findViewById(R.id.findwordsCancle);
		findwordsEdit = (EditText) findViewById(R.id.findwordsEdit);
		findwordsResult = (TextView) findViewById(R.id.findwordsRsult);

	}

	/**
	 * set the Listeners;
	 */
	public void setListeners() {
		pageAction.setOnClickListener(this);
		pages.setOnClickListener(this);
		option.setOnClickListener(this);

		findwordsLeft.setOnClickListener(this);
		findwordsRight.setOnClickListener(this);
		findwordsCancle.setOnClickListener(this);
		// Every edit of the find box reruns the search through MyTextWatcher.
		findwordsEdit.addTextChangedListener(new MyTextWatcher());

		browseBox.setOnEditorActionListener(new MyOnEditorActionListener());

	}

	/**
	 * add a new web page to the viewFlipper and display it
	 */
	public void setViewFlipper(ViewFlipper viewFlipper) {
		// The new view is appended, so its index is childCount - 1; that index is stored in
		// _position and shown. Example: with two pages open, the third gets index 2.
		viewFlipper.addView(addWebView());
		((MyWebView) viewFlipper.getChildAt(viewFlipper.getChildCount() - 1))._position = viewFlipper
				.getChildCount() - 1;
		viewFlipper.setDisplayedChild(viewFlipper.getChildCount() - 1);
	}

	/**
	 * set the settings of webview
	 * 
	 * @param webView
	 */
	public void setWebview(WebView webView) {
		WebSettings webSettings = webView.getSettings();
		// JavaScript, pinch zoom with built-in controls and the wide-viewport overview layout are
		// turned on for every page.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSavePassword(false);// 关掉系统的保存密码提示

		// With form saving off, stored form data is also wiped from the app-wide WebViewDatabase,
		// not just disabled for this view.
		if (CommonUtils.getPreferenceBoolean(this, "saveFormDataOrNot")) {
			webSettings.setSaveFormData(true);
		} else {
			webSettings.setSaveFormData(false);
			WebViewDatabase.getInstance(this).clearFormData();
		}

		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Network images start blocked; each navigation path in this class sets the block again
		// before loading.
		webSettings.setBlockNetworkImage(true);

		if (!CommonUtils.getPreferenceBoolean(this, "saveCookieOrNot")) {
			CommonUtils.notSaveCookies(this);
		}

		// Cache mode is fixed by the network state when the page is created: online uses normal
		// caching, offline prefers cached copies and uses the network only when nothing is cached.
		if (CommonUtils.isNetworkAvailable(this)) {
			System.out.println("====有网络");
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}

		webView.requestFocus();
		// Loading, long-press, touch and download events of the page all go to this activity's
		// handlers.
		webView.setWebViewClient(new MyWebViewClient(this));
		webView.setOnLongClickListener(new MyOnLongClickListener());
		webView.setOnTouchListener(new MyOnTouchListener());

		webView.setDownloadListener(new MyWebViewDownLoadListener(this));

	}

	/**
	 * detect the click event of back-button
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with history steps back in the current page; the cookies of the page being left are
		// saved first, and title and URL are reset after the step.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& CommonUtils.getCurrentWebView().canGoBack()) {
			MyWebView myWebView = CommonUtils.getCurrentWebView();
			myWebView.getSettings().setBlockNetworkImage(true);
			if (CommonUtils.getPreferenceBoolean(this,
					"saveCookieOrNot")) {
				WebHistoryItem item = myWebView.copyBackForwardList()
						.getCurrentItem();
				if (item != null) {
					CommonUtils.saveCookies(this, item.getUrl());
				}
			}

			myWebView.goBack();
			CommonUtils.resetTitleAndUrl();
			return true;

		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			WebBackForwardList mWebBackForwardList = CommonUtils
					.getCurrentWebView().copyBackForwardList();
			if (mWebBackForwardList.getSize() == 0) {
				ConfirmExit();
			} else {
				// Example: closing page 1 of pages 0, 1, 2 removes child 1 and runs
				// resetPositions, then appends a new page at index 2 and shows it.
				int id = CommonUtils.getCurrentWebViewIndex();
				try {
					// pagesList may hold no bitmap at this index; a failed removal is logged and
					// the closing goes on.
					pagesList.remove(id);
				} catch (Exception e) {
					e.printStackTrace();
				}
				viewFlipper.removeViewAt(id);
				CommonUtils.resetPositions();
				viewFlipper.addView(addWebView());
				((MyWebView) viewFlipper.getChildAt(viewFlipper
						.getChildCount() - 1))._position = viewFlipper
						.getChildCount() - 1;
				viewFlipper.setDisplayedChild(viewFlipper.getChildCount() - 1);
			}
			// Back is consumed in both branches, so the system never finishes the activity on a
			// back press.
			return true;
		}
		// The menu key toggles the popup the same way the option button does, then still falls
		// through to the default key handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			// If the menu was showing, getPopupWindow closes it and leaves the field null, so the
			// show call throws and the empty catch ends the press.
			try {
				getPopupWindow();// 实例化popupWindow
				popupWindow.showAsDropDown(option, CommonUtils
						.getScreenWidth(this), 0);
			} catch (Exception e) {
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 退出程序的操作
	 */
	public void ConfirmExit() {
		// Only the OK button exits; cancel just closes the dialog.
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("提示");
		ad.setMessage("是否退出软件?");
		ad.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						ExitApplication.getInstance().exit(
								getApplicationContext());
					}
				});
		ad.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
					}
				});

		ad.create().show();
	}

	@Override
	public void onClick(View v) {
		// Every button press first clears focus and hides the keyboard.
		CommonUtils.loseFocus();
		CommonUtils.hideSoftKeyboard(CyActivity.this);
		switch (v.getId()) {
		case R.id.pageAction:
			MyWebView myWebView = CommonUtils.getCurrentWebView();
			// Acts only once the grid is gone. While loading, the button stops loading and
			// shows the reload icon; any other state reloads and shows the stop icon.
			if (myWebView.gridViewState == MyWebView.GRIDVIEW_GONE) {
				if (myWebView.loadState == MyWebView.LOAD_ING) {
					pageAction.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.page_action_reload));
					myWebView.stopLoading();
				} else {
					// Before reloading, images are blocked again and, if cookies are kept, they
					// are saved for the address box URL.
					myWebView.getSettings().setBlockNetworkImage(true);
					if (CommonUtils.getPreferenceBoolean(this,
							"saveCookieOrNot")) {
						String url_head = "http://";
						String url_text = browseBox.getText().toString();
						if (!url_text.contains("http://") && !url_text.contains("https://"))
							url_text = url_head + url_text;
						CommonUtils.saveCookies(this, url_text);
					}
					pageAction.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.page_action_stop));
					myWebView.reload();

				}
			}
			break;
		case R.id.pages:
			// Before the page list opens, the find bar is hidden, resetPageBmp runs, and the
			// current index is passed as currentId.
			CommonUtils.findwordsGone();
			CommonUtils.resetPageBmp(this);
			Intent intentPages = new Intent();
			intentPages.putExtra("currentId", CommonUtils
					.getCurrentWebViewIndex());
			intentPages.setClass(CyActivity.this, PagesActivity.class);
			// Request code 1 is used for every launch; onActivityResult tells results apart by
			// result code only.
			startActivityForResult(intentPages, 1);
			break;
		case R.id.option:
			CommonUtils.findwordsGone();
			try {
				getPopupWindow();// 实例化popupWindow
				popupWindow.showAsDropDown(v, CommonUtils
						.getScreenWidth(CyActivity.this), 0);
			} catch (Exception e) {
			}
			break;

		case R.id.findwordsLeft:
			// Left and right step backward and forward through the matches of the find box text.
			CommonUtils.getCurrentWebView().findNext(false);
			break;
		case R.id.findwordsRight:
			CommonUtils.getCurrentWebView().findNext(true);
			break;
		case R.id.findwordsCancle:
			CommonUtils.findwordsGone();
			break;
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	public View addWebView() {
		// Each page is built with the flipper and gets its settings and listeners before the
		// caller adds it.
		WebView webView = new MyWebView(this, viewFlipper);
		setWebview(webView);
		return webView;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (resultCode) {
		case 1:// Add a new page;
			viewFlipper.addView(addWebView());
			((MyWebView) viewFlipper.getChildAt(viewFlipper.getChildCount() - 1))._position = viewFlipper
					.getChildCount() - 1;
			viewFlipper.setDisplayedChild(viewFlipper.getChildCount() - 1);
			break;
		case 2:// Display the corresponding page;
			// -1 marks a missing extra; in that case nothing is shown or updated.
			int position = data.getIntExtra("position", -1);

			if (position != -1) {
				viewFlipper.setDisplayedChild(position);
				CommonUtils.updateInfo(this);
			}

			break;
		case 3:// firstpage add;
			String titleFirstpageAdd = data.getStringExtra("titleFirstpageAdd");
			String urlFirstpageAdd = data.getStringExtra("urlFirstpageAdd");

			PageItem pageItem = new PageItem();
			pageItem.setTitle(titleFirstpageAdd);
			pageItem.setUrl(urlFirstpageAdd);
			// The new entry always gets the scaled default favicon, and null is passed as the
			// second argument of firstItemAdd.
			pageItem.setFavicon(CommonUtils
					.bitmapZoomBySize(BitmapFactory.decodeResource(
							getResources(), R.drawable.default_favicon)));

			dbManager.firstItemAdd(pageItem, null);
			CommonUtils.getCurrentWebView().query();
			break;
		case 4:// firstpage edit;
			String titleFirstpageEditOnly = data
					.getStringExtra("titleFirstpageEdit");
			// Without an _id extra no row is updated, but the first page is still queried again.
			int _idOnly = data.getIntExtra("_id", -1);

			if (_idOnly != -1) {
				dbManager.firstItemUpdateTitle(titleFirstpageEditOnly, _idOnly);
			}
			CommonUtils.getCurrentWebView().query();
			break;
		// Unlike case 4, this replaces both title and URL and resets the favicon to the scaled
		// default.
		case 5:// firstpage edit;
			String titleFirstpageEditAll = data
					.getStringExtra("titleFirstpageEdit");
			String urlFirstpageEditAll = data
					.getStringExtra("urlFirstpageEdit");
			int _idAll = data.getIntExtra("_id", -1);
			if (_idAll != -1) {
				Bitmap faviconAll = CommonUtils
						.bitmapZoomBySize(BitmapFactory.decodeResource(
								getResources(), R.drawable.default_favicon));
				dbManager.firstItemUpdateAll(faviconAll, titleFirstpageEditAll,
						urlFirstpageEditAll, _idAll);
			}
			CommonUtils.getCurrentWebView().query();
			break;

		case 6:// bookmark or history;
			String historyAndBookmarkUrl = data
					.getStringExtra("historyAndBookmarkUrl");
			MyWebView myWebView = CommonUtils.getCurrentWebView();
			// The URL is loaded as received, with no scheme added, and is also written into the
			// address box.
			myWebView.getSettings().setBlockNetworkImage(true);
			if (CommonUtils.getPreferenceBoolean(this,
					"saveCookieOrNot")) {
				CommonUtils.saveCookies(this, historyAndBookmarkUrl);
			}

			myWebView.loadUrl(historyAndBookmarkUrl);
			browseBox.setText(historyAndBookmarkUrl);
			break;

		}
	}

	/**
	 * initialize the popupWindow for the clicking event of the menu-button
	 */
	private void initPopupWindow() {
		View popupWindow_view = getLayoutInflater().inflate(R.layout.pop, null);
		// The menu is 200 pixels wide, half the screen tall, and focusable so it takes input while
		// open.
		popupWindow = new PopupWindow(popupWindow_view, 200,
				CommonUtils.getScreenHeight(this) / 2, true);

		popupWindow.setAnimationStyle(R.style.AnimationFade);

		// Any touch on the menu content dismisses it and clears the field; returning false lets
		// the list still receive the touch.
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}

		});

		// Positions in the click switch must match the order of the popup_menu string array.
		ListView popupMenu = (ListView) popupWindow_view
				.findViewById(R.id.popupMenu);
		String[] popupMenuStr = getResources().getStringArray(
				R.array.popup_menu);

		ArrayAdapter<String> popupMenuAdapter = new ArrayAdapter<String>(this,
				R.layout.pop_item, popupMenuStr);
		popupMenu.setAdapter(popupMenuAdapter);
		popupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The menu is dismissed on every pick but the field keeps it, so the next
				// getPopupWindow call finds it not showing and builds a new one.
				popupWindow.dismiss();
				switch (position) {
				case 0:// screen shot;
					Bitmap captureScreenBmp = CommonUtils.captureScreen(CyActivity.this);
					CommonUtils.captureResultDialog(CyActivity.this,
							captureScreenBmp);
					break;
				case 1:// bookmark;
					Intent intentBookmark = new Intent();
					intentBookmark.setClass(CyActivity.this,
							BookmarkActivity.class);
					// Bookmark and history both return through onActivityResult, whose result code
					// 6 case loads the picked URL.
					startActivityForResult(intentBookmark, 1);
					break;
				case 2:// download option;
					Intent downloadOptionIntent = new Intent();
					downloadOptionIntent.setClass(CyActivity.this,
							DownloadOptionActivity.class);
					// Downloads and settings are started without expecting a result.
					startActivity(downloadOptionIntent);
					break;
				case 3:// history;
					Intent intentHistory = new Intent();
					intentHistory
							.setClass(CyActivity.this, HistoryActivity.class);
					startActivityForResult(intentHistory, 1);
					break;
				case 4:// settings;
					Intent intentSettings = new Intent();
					intentSettings.setClass(CyActivity.this,
							SettingsActivity.class);
					startActivity(intentSettings);
					break;
				case 5:// help or about;
					// A second dialog offers the guide screen or an about dialog whose button only
					// closes it.
					String[] arrayBlank = { "帮助", "关于软件" };
					Dialog alertDialog = new AlertDialog.Builder(CyActivity.this).setItems(arrayBlank,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									Intent intentGuide = new Intent();
									intentGuide.setClass(CyActivity.this,MyGuideViewActivity.class);
									startActivity(intentGuide);
								} else if (which == 1) {
									AlertDialog.Builder builder = new AlertDialog.Builder(CyActivity.this);
									builder.setTitle("版本 1.0");
									builder.setMessage("意见和建议请E-Mail至feedback@mail.example");
									builder.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
												}
											});
							       builder.create().show();
									
								}
							}
							  }).create();
					alertDialog.show();

					 break;					
				case 6:// exit;
					ConfirmExit();
					break;
				}
			}
		});
	}

	private void getPopupWindow() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		} else {
			initPopupWindow();
		}
	}



	/**
	 * detect the click event of the long-touch to the web page
	 */
	class MyOnLongClickListener implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			// The hit test tells what was under the finger: the three image types go to the cache
			// lookup, and anything else gets the page menu.
			WebView.HitTestResult mResult = ((WebView) v).getHitTestResult();
			int type = mResult.getType();
			switch (type) {
			case WebView.HitTestResult.IMAGE_TYPE:
			case WebView.HitTestResult.IMAGE_ANCHOR_TYPE:
			case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
				// The cache is searched only if its database opened; otherwise the bitmap stays
				// null and the not-found notice is shown, the same as on a cache miss.
				boolean openDatabaseFlag = dbManagerOfCache.openDatabase();
				Bitmap cacheBmpImg = null;
				if (openDatabaseFlag) {
					cacheBmpImg = CommonUtils.getPictureFromCache(mResult.getExtra(), CyActivity.this);
				}
				if (cacheBmpImg == null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(CyActivity.this);
					builder.setTitle("提醒");
					builder.setMessage("该图片的本地缓存未找到,请尝试刷新网页");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
					builder.create().show();
				} else {
					alertDialogForImage(cacheBmpImg);
				}
				break;
			default:
				// Choices by index: free copy, add to first page, add bookmark, share page, find
				// in page.
				String[] arrayBlank = { "自由复制", "加入首页", "加入书签", "分享网页", "页内搜索" };
				Dialog alertDialogBlank = new AlertDialog.Builder(CyActivity.this)
						.setItems(arrayBlank,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										if (which == 0) {

											try {
												// Failures of the copy mode are logged and ignored.
												CommonUtils.emulateShiftHeld();
											} catch (Exception e) {
												e.printStackTrace();
											}
										} else if (which == 1) {
											WebHistoryItem item = CommonUtils
													.getCurrentWebView()
													.copyBackForwardList()
													.getCurrentItem();
											// A page with nothing loaded has no current entry: nothing to add.
											if (item != null) {
											PageItem pageItem = new PageItem();
											pageItem.setTitle(item.getTitle());
											pageItem.setUrl(item.getUrl());

											// A page without a favicon gets the default one from firstItemAdd.
											if (item.getFavicon() != null)
											pageItem
													.setFavicon(CommonUtils
															.bitmapZoomBySize(item
																	.getFavicon()));
											dbManager
													.firstItemAdd(
															pageItem,
															CommonUtils
																	.bitmapZoomBySize(BitmapFactory
																			.decodeResource(
																					getResources(),
																					R.drawable.default_favicon)));
											}

										} else if (which == 2) {
											WebHistoryItem item = CommonUtils
													.getCurrentWebView()
													.copyBackForwardList()
													.getCurrentItem();
											if (item != null) {
												// An existing bookmark for the URL is deleted first,
												// so adding again replaces it rather than
												// duplicating it.
												if (dbManager
														.bookmarkIdExistsOrNot(item
																.getUrl()) == 1) {
													dbManager
															.bookmarkDelete(item
																	.getUrl());
												}

											PageItem bookmarkModel = new PageItem();
											bookmarkModel.setFavicon(item
													.getFavicon());
											bookmarkModel.setTitle(item
													.getTitle());
											bookmarkModel
													.setUrl(item.getUrl());
											// The default favicon goes in unscaled here, whereas
											// the first-page path scales it.
											dbManager
													.bookmarkAdd(
															bookmarkModel,
															BitmapFactory
																	.decodeResource(
																			getResources(),
																			R.drawable.default_favicon));
											}

										} else if (which == 3) {
											try {
												// If the page info cannot be read, a short toast is
												// shown instead.
												CommonUtils.shareWebPage(CyActivity.this);
											} catch (Exception e) {
												Toast.makeText(CyActivity.this, "抱歉,暂时无法得到网页信息", Toast.LENGTH_SHORT).show();
											}
										} else if(which == 4){
											// Find in page only opens the bar; typing in it starts
											// the search.
											if(findwordsBar.getVisibility() == View.GONE)
											findwordsBar.setVisibility(View.VISIBLE);
										}
									}
								}).create();
				alertDialogBlank.show();
				break;
			}

			// The long press is always consumed, so the WebView's own long-press handling does not
			// run.
			return true;
		}

	}

	private void alertDialogForImage(final Bitmap _cacheBmp) {
		String[] arrayImage = { "保存图片", "分享图片" };
		Dialog alertDialogImage = new AlertDialog.Builder(CyActivity.this)
				.setItems(arrayImage,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									// The file name is the current time in milliseconds followed
									// by .png.
									FileOption.saveBitmapToSDCard(System
											.currentTimeMillis() + ".png",
											_cacheBmp, CyActivity.this);
								} else if (which == 1) {
									CommonUtils.shareBitmap(CyActivity.this, _cacheBmp);
								}
							}
						}).create();
		alertDialogImage.show();
	}

	/**
	 * detect the click event of the touch to the web page
	 */
	class MyOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Touching a page clears focus and hides the keyboard; returning false leaves the
			// touch to the WebView for scrolling and clicks.
			CommonUtils.loseFocus();
			CommonUtils.hideSoftKeyboard(CyActivity.this);
			return false;
		}

	}

	/**
	 * detect the edit-box event ; press the search key to load the url or search the text
	 */
	private class MyOnEditorActionListener implements
			TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the search key acts; other editor actions pass through untouched.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				CommonUtils.hideSoftKeyboard(CyActivity.this);

				String url_head = "http://";
				String browseBoxValue = browseBox.getText().toString();
				String url_text = browseBoxValue;
				if (!url_text.contains("http://") && !url_text.contains("https://"))
					url_text = url_head + url_text;
				MyWebView myWebView = CommonUtils.getCurrentWebView();
				myWebView.getSettings().setBlockNetworkImage(true);
				// The prefixed text is tested as a URL; if the test fails, the raw box text is
				// searched instead.
				if (CommonUtils.urlCanUseOrNot(url_text)) {
					if (CommonUtils.getPreferenceBoolean(CyActivity.this,
							"saveCookieOrNot")) {
						CommonUtils.saveCookies(CyActivity.this, url_text);
					}
					myWebView.loadUrl(url_text);
				} else {// boolean value is false;
					// Example: 'hello world' with searchWith set to baidu gives BAIDU followed by
					// 'hello%20world'. A searchWith value matching none of the three leaves the
					// prefixed text in place, and that text is loaded.
					String searchWith = CommonUtils.getPreferenceString(CyActivity.this,"searchWith");

					if ("baidu".equals(searchWith)) {
						url_text = BAIDU + Uri.encode(browseBoxValue);
					} else if ("google".equals(searchWith)) {
						url_text = GOOGLE + Uri.encode(browseBoxValue);
					} else if ("biying".equals(searchWith)) {
						url_text = BIYING + Uri.encode(browseBoxValue);
					}
					// The address box shows the final search URL rather than the typed words.
					browseBox.setText(url_text);
					if (CommonUtils.getPreferenceBoolean(CyActivity.this,"saveCookieOrNot")) {
						CommonUtils.saveCookies(CyActivity.this, url_text);
					}
					myWebView.loadUrl(url_text);
				}
			}

			// Returning false lets the editor's default action handling run as well.
			return false;
		}

	}
	
	private class MyTextWatcher implements TextWatcher{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The whole current text is searched again after every change, including when it
			// becomes empty.
			CommonUtils.findwords(s.toString());
		}
	}

}
