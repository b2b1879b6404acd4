/*
 * Runs a swipeable guide of five inflated pages, with four indicator dots, one for each page
 * before the last. The dots are added to the guide layout's group before it becomes the content
 * view, and the first dot starts focused to match page 0. Selecting pages 0 to 3 moves the focused
 * dot. Selecting page 4 ends the guide. With the "start" extra equal to "firstTime", it shows the
 * start_launch view and, 1500 ms later, opens CyActivity and finishes. Any other value finishes at
 * once.
 */
package com.selvator.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.selvator.cybrowser.CyActivity;
import com.selvator.cybrowser.ExitApplication;
import com.selvator.cybrowser.R;

import java.util.ArrayList;

/**
 * 指引界面Guide Activity。
 */
public class MyGuideViewActivity extends Activity {
	private View startLaunch;//开始启动界面
	private ViewPager viewPager; //viewPager变量
	private ViewGroup group;
	private ArrayList<View> pageViews;//view变量，一个数组，用来存放要滑动的5个小View。
	private View guide;
	private ImageView imageView;//图片
	private ImageView[] imageViews;  //ImageView数组，用来存放底部指示小圆点


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);//退出程序需要
		requestWindowFeature(Window.FEATURE_NO_TITLE);  //去掉上面的标题

		//获得系统LayoutInflater，用来填充布局
		LayoutInflater mInflater = getLayoutInflater();

		pageViews = new ArrayList<View>();
		pageViews.add(mInflater.inflate(R.layout.item01, null));
		pageViews.add(mInflater.inflate(R.layout.item02, null));
		pageViews.add(mInflater.inflate(R.layout.item03, null));
		pageViews.add(mInflater.inflate(R.layout.item04, null));
		pageViews.add(mInflater.inflate(R.layout.item05_finish, null));//向view数组增加5个子view。

		// Size is the page count minus one (4), so the last page has no dot.
		imageViews = new ImageView[pageViews.size() - 1]; //需要创建4个ImageView作为底部指示器 

		//拿到要加载的主体，包含相应的圆点布局文件guide.xml，添加到活动的内容主体
		guide = mInflater.inflate(R.layout.guide, null);
		startLaunch = mInflater.inflate(R.layout.start_launch, null);
		// Both views come from the guide layout, which becomes the content view only after the
		// dots are added below.
		group = (ViewGroup)guide.findViewById(R.id.viewGroup);
		viewPager = (ViewPager) guide.findViewById(R.id.guidePages);

		for (int i = 0; i < imageViews.length; i++) {
			imageView = new ImageView(MyGuideViewActivity.this);
			imageViews[i]=imageView;
			if(i==0){
				imageViews[i].setBackgroundResource(R.drawable.guide_indicator_focused);
			}else{
				imageViews[i].setBackgroundResource(R.drawable.guide_indicator);
			}
			group.addView(imageViews[i]);//把所有小圆点加入到组里
		}

		setContentView(guide);
		viewPager.setAdapter(new GuidePageAdapter(pageViews));//调用GuidePageAdapter，然后把pageViews传进去
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());//给viewpager增加监听中事件
	}

	/**
	 * 实现滑动静态界面的指示小圆点的选择
	 *
	 */
	class GuidePageChangeListener implements OnPageChangeListener{

		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			System.out.println(position+" "+positionOffset+" "+positionOffsetPixels);
		}

		/**
		 * 设置当前选择的View。
		 */
		public void onPageSelected(int position) {
			// Index 4 is item05_finish, the last of the five pages.
			if(position==4){//正式进入主页		
				String startStr = getIntent().getStringExtra("start");
					//获取是否是第一次启动的，“firstTime为第一次启动的，若为second则不启动intent。”。
					//1.判断是否第一次启动，若是，显示启动界面，若不是，则直接进入主页面。
					if("firstTime".equals(startStr)){
						// Replaces the whole content, pager included, with the launch view; the
						// Handler posts to this thread's looper.
						setContentView(startLaunch);
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								Intent intentMainActivity = new Intent();
								intentMainActivity.setClass(MyGuideViewActivity.this, CyActivity.class);
								startActivity(intentMainActivity);
								// Finishing after startActivity removes the guide from the back
								// stack, so Back does not return to it.
								finish();
							}
						},1500);
					}else{
						finish();//finish()掉当前的Guide活动界面，实现消失。
					}
			}else{
				// position is 0 to 3 here, because 4 is handled above, so it always indexes a dot.
				for (int i = 0; i < imageViews.length; i++) {
					imageViews[position].setBackgroundResource(R.drawable.guide_indicator_focused);
					if (position != i) {
						// Every dot except the selected one is reset, so exactly one dot stays
						// focused.
						imageViews[i].setBackgroundResource(R.drawable.guide_indicator);
					}
				}
			}
		}
	}

}
