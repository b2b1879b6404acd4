/*
 * Shows a screen for adding or editing one first-page entry, with title and URL fields above
 * embedded history and bookmark tabs. onCreate builds the tabs, then reads the "editFlag" extra:
 * "add" selects add mode, and any other value selects edit mode, which pre-fills both fields from
 * the current web view's long-clicked page item. The confirm button compares the field text with
 * the starting values. It then finishes with result code 3 (add), 4 (title-only edit) or 5 (URL
 * edit), carrying extras, or finishes with no result set. updateTabStyle restyles the tab
 * indicators at start and after every tab change.
 */
package com.selvator.firstPage;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabWidget;
import android.widget.TextView;

import com.selvator.bookmark.BookmarkActivity;
import com.selvator.cybrowser.ExitApplication;
import com.selvator.cybrowser.MyWebView;
import com.selvator.cybrowser.R;
import com.selvator.db.PageItem;
import com.selvator.history.HistoryActivity;
import com.selvator.utils.CommonUtils;

/**
 * 首页添加条目的类
 */
public class AddItemActivity extends ActivityGroup{
	/**
	 * Both tab activities receive this value under the key "fromAddItem".
	 */
	public static final String INTENT_FROM_ADD_ITEM_ACTIVITY = "intentFromAddItemActivity";//区分从不同的mActivity进入历史，书签的值

	private static final String ADD_ITEM_HISTORY = "历史";//tabbarhost下嵌历史的标签
	private static final String ADD_ITEM_BOOKMARK = "书签";//tabbarhost下嵌书签的标签

	/**
	 * These fields are static and are assigned in findViews, so each new instance replaces the
	 * references held by the class.
	 */
	public static EditText titleFirstpageAdd;//添加标题
	public static EditText urlFirstpageAdd;//添加url
	private Button confirmFirstpageAdd;//确认按钮

	/**
	 * Stays -1 when the launching intent has no "_id" extra, and is passed back unchanged in edit
	 * results.
	 */
	private int _id;//修改标题和url中进入此activity，获取要修改条目在数据库里的id
	private Intent addIntent;//首页添加成功返回activity，储存数据的intent
	private Intent editIntent;//首页修改标题或url成功返回activity，储存数据的intent
	private String titleAdd;//第一页添加标题
	private String urlAdd;//第一页添加url
	private String titleEditOld;//第一页修改之前，条目的标题
	private String urlEditOld;//第一页修改之前，条目的url
	private String titleEditNew;//第一页修改之后，条目的标题
	private String urlEditNew;//第一页修改之后，条目的url
	
	private TabHost tabHost;
	
	//当resultFlag的值为RESULT_FLAG_ADD时，说明此添加操作为首页添加条目；
	//若为RESULT_FLAG_EDIT时，说明此编辑操作为首页编辑条目
	private int resultFlag; 
	/**
	 * The only two values resultFlag takes; it is set once in onCreate and read by the confirm
	 * handler.
	 */
	private final static int RESULT_FLAG_ADD = -1;
	private final static int RESULT_FLAG_EDIT = 1;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);//退出程序需要
		setContentView(R.layout.firstpage_add);
		// The window title view's parent container gets the same title bar background as the tabs.
		View title = this.findViewById(android.R.id.title); 
		((View) title.getParent()).setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebar_background));
		// Must follow setContentView, because findViews looks up views in the firstpage_add layout
		// and calls tabHost.setup, which addTab needs.
		findViews();
		addIntent = new Intent();
		editIntent = new Intent();
		
		//设置tabbarhost
		Intent historyIntent = new Intent();
		historyIntent.putExtra("fromAddItem", INTENT_FROM_ADD_ITEM_ACTIVITY);
		historyIntent.setClass(this, HistoryActivity.class);
		
		Intent bookmarkIntent = new Intent();
		bookmarkIntent.putExtra("fromAddItem", INTENT_FROM_ADD_ITEM_ACTIVITY);
		bookmarkIntent.setClass(this, BookmarkActivity.class);

		// Each tab's content is an activity started from its intent and run inside this group
		// through the local activity manager given to setup.
		tabHost.addTab(tabHost.newTabSpec("historySpec").setIndicator(ADD_ITEM_HISTORY).setContent(historyIntent));//!--注意选项卡的序号是由零开始计的--!
		tabHost.addTab(tabHost.newTabSpec("bookmarkSpec").setIndicator(ADD_ITEM_BOOKMARK).setContent(bookmarkIntent));
		// Styles the first state; the listener below repeats it on each change so only the
		// selected tab's text is black.
		updateTabStyle(tabHost);
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {			
		@Override
		public void onTabChanged(String tabId) {
				updateTabStyle(tabHost);
		}
		});

		_id = getIntent().getIntExtra("_id", -1);//获取要修改条目在数据中的id
		// Comparing from the literal means a missing extra (null) also falls into edit mode.
		String editFlag = getIntent().getStringExtra("editFlag");
		if("add".equals(editFlag)){
			resultFlag = RESULT_FLAG_ADD;
		} else {
			resultFlag = RESULT_FLAG_EDIT;
			// Edit mode relies on the current web view holding the long-clicked item; the old
			// title and URL are kept so confirm can tell what changed.
			MyWebView myWeb = CommonUtils.getCurrentWebView();
			PageItem pageItem = myWeb.longClickPageItem;
			titleEditOld = pageItem.getTitle();
			urlEditOld = pageItem.getUrl();
			titleFirstpageAdd.setText(titleEditOld);
			urlFirstpageAdd.setText(urlEditOld);
		}

		confirmFirstpageAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(resultFlag == RESULT_FLAG_ADD){//首页添加条目
					titleAdd = titleFirstpageAdd.getText().toString();//获取第一页添加条目的标题
					urlAdd = urlFirstpageAdd.getText().toString();//获取第一页添加条目的URL
					// An empty title or URL ends the screen without calling setResult.
					if(titleAdd.length() > 0 && urlAdd.length() > 0){
						addIntent.putExtra("titleFirstpageAdd", titleAdd);
						addIntent.putExtra("urlFirstpageAdd", urlAdd);
						setResult(3,addIntent);
						finish();
					} else
						finish();
				} else{//首页修改条目
					titleEditNew = titleFirstpageAdd.getText().toString();//获取修改后第一页条目的标题
					urlEditNew = urlFirstpageAdd.getText().toString();//获取修改后第一页条目的URL
					// Worked example with old title "A" and URL "u": new "B","u" gives code 4 with
					// the title and _id; new "A","v" or "B","v" gives code 5 with both values and
					// _id; new "A","u" returns nothing.
					if("".equals(titleEditNew) || "".equals(urlEditNew)){//若修改后的标题和url其中一个为空，则直接退出
						finish();
					} else if(titleEditNew.equals(titleEditOld) && urlEditNew.equals(urlEditOld)){//若首页条目标题和url都没改过
						finish();
					} else if(!titleEditNew.equals(titleEditOld) && urlEditNew.equals(urlEditOld)){//若只是标题改过，而url没改过
						editIntent.putExtra("titleFirstpageEdit", titleEditNew);
						editIntent.putExtra("_id", _id);
						setResult(4, editIntent);
						finish();
					} else if(!urlEditNew.equals(urlEditOld)){//若url改过,不管标题改没改过，都要重新获取网页标题
						editIntent.putExtra("titleFirstpageEdit", titleEditNew);
						editIntent.putExtra("urlFirstpageEdit", urlEditNew);
						editIntent.putExtra("_id", _id);
						setResult(5, editIntent);
						finish();
					}
				}
			}
		});
	}

	public void findViews(){
		confirmFirstpageAdd = (Button)this.findViewById(R.id.confirm_firstpage_add);
		titleFirstpageAdd = (EditText)this.findViewById(R.id.title_firstpage_add);
		urlFirstpageAdd = (EditText)this.findViewById(R.id.url_firstpage_add);
		tabHost = (TabHost)findViewById(R.id.firstpageAddTabhost);
		//--------一定要放在获取对象下面，用于子TabHost显示，也就是setContentView（）--------
		tabHost.setup(getLocalActivityManager());
	}
	
	/**
	 * 改变tabHost内部的textview的颜色和背景
	 * @param tabHost
	 */
	@SuppressWarnings("deprecation")
	private void updateTabStyle(TabHost tabHost){
		// Runs on every tab change and resets every indicator, not just the two that switched.
		TabWidget wTabWidget = tabHost.getTabWidget();//获取tabWidget容器的引用
		for(int i = 0; i < wTabWidget.getChildCount(); i++){
			View wView = wTabWidget.getChildAt(i);
			// LayoutParams heights are in pixels, so the tab height does not scale with screen
			// density.
			wView.getLayoutParams().height = 50;
			wView.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebar_background));
			// Relies on the default indicator made by setIndicator(String), which holds a TextView
			// with id android.R.id.title.
			TextView wTextView = (TextView)wTabWidget.getChildAt(i).findViewById(android.R.id.title);
			wTextView.setTextSize(16);//设置字体大小
			if(tabHost.getCurrentTab() == i){//若被选中
				wTextView.setTextColor(Color.BLACK);//设置字体颜色
			} else {
				// Unselected tabs get this fixed ARGB colour.
				wTextView.setTextColor(0xFF4A708B);//设置字体颜色
			}
			// The cast assumes the title view's parent is a RelativeLayout.
			LayoutParams wLayoutParams = (LayoutParams)wTextView.getLayoutParams();
			wLayoutParams.width = LayoutParams.WRAP_CONTENT;//宽为WRAP_CONTENT处理，使背景尺寸等于子view的大小
			wLayoutParams.height = LayoutParams.WRAP_CONTENT;//高为WRAP_CONTENT处理，使背景尺寸等于子view的大小
			wTextView.setLayoutParams(wLayoutParams);//重设参数
			wTextView.setGravity(Gravity.CENTER);//居于背景中部，若不设置的话，说明背景的文字过长，导致居于背景中部的视觉效果较差
		}
	}
}
