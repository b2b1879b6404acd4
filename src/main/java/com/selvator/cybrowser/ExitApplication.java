/*
 * Keeps one process-wide registry of activities and ends the app on request. exit finishes each
 * registered activity; then, in finally, it closes both CyActivity databases, clears the cache
 * when the "clearCacheWhenQuit" preference is set, and ends the process.
 */
package com.selvator.cybrowser;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.selvator.utils.CommonUtils;

import java.util.LinkedList;
import java.util.List;

public class ExitApplication extends Application {

	private List<Activity> activityList = new LinkedList<Activity>();
	private static ExitApplication instance;

	private ExitApplication() {

	}

	/**
	 * Lazily creates the single instance under the class lock, so concurrent first calls share one
	 * registry.
	 */
	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void exit(Context context) {
		
		try {
			
			for (Activity activity : activityList) {
				
				if (activity != null) {
					activity.finish();
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			
			CyActivity.dbManager.closeDB();
			CyActivity.dbManagerOfCache.closeDB();
			if (CommonUtils.getPreferenceBoolean(context, "clearCacheWhenQuit")) {
				CommonUtils.clearCacheQuit(context);
			}
			System.exit(0);
		}
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}


}
