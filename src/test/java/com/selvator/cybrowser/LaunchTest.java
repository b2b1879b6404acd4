/*
 * Runs StartActivity twice on one application. The first run finds no start preference, so it
 * writes "firstTime", opens the guide with that extra and finishes at once. The second run sees
 * the preference and opens the browser only after a delay, and the test then checks the browser's
 * opening state.
 */
package com.selvator.cybrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.selvator.guide.MyGuideViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The launcher activity leads to the guide on the first run, to the browser later. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void firstRunOpensTheGuideAndLaterRunsOpenTheBrowser() {
		StartActivity first = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals("firstTime", RuntimeEnvironment.getApplication()
				.getSharedPreferences("lzs", Activity.MODE_PRIVATE).getString("start", null));
		Intent guide = shadowOf(first).getNextStartedActivity();
		assertEquals(MyGuideViewActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals("firstTime", guide.getStringExtra("start"));
		assertTrue(first.isFinishing());

		StartActivity later = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Nothing has started by 1400 ms of looper time, and by 1500 ms the browser's intent has
		// been fired.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertNull(shadowOf(later).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent main = shadowOf(later).getNextStartedActivity();
		assertEquals(CyActivity.class.getName(), main.getComponent().getClassName());

		Robolectric.buildActivity(CyActivity.class, main).setup();
		MyWebView page = (MyWebView) CyActivity.viewFlipper.getCurrentView();
		// A fresh browser shows the start grid with four entries, along with the start page's
		// title and the about:start address.
		assertEquals(4, page.gridView.getAdapter().getCount());
		assertEquals("首页", CyActivity.webTitle.getText().toString());
		assertEquals("about:start", CyActivity.browseBox.getText().toString());
	}
}
