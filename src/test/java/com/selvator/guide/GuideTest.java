/*
 * Checks the first-run guide that StartActivity opens: five pager pages with only four indicator
 * dots, the dot that follows the page, and what the last page does. Page index 4 ends the guide.
 * When StartActivity opened it, the pager is removed and CyActivity starts after a delay; when the
 * guide is launched on its own, it just finishes.
 */
package com.selvator.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.selvator.cybrowser.Browser;
import com.selvator.cybrowser.CyActivity;
import com.selvator.cybrowser.R;
import com.selvator.cybrowser.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The guide's five pages, its four dots, and where its last page leads. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

	/**
	 * Returns the index of the one dot whose background came from guide_indicator_focused, or -1
	 * if none does; it fails if two dots are focused.
	 */
	private static int dotShown(ViewGroup dots) {
		int focused = -1;
		for (int i = 0; i < dots.getChildCount(); i++) {
			if (shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId()
					== R.drawable.guide_indicator_focused) {
				assertEquals(-1, focused);
				focused = i;
			}
		}
		return focused;
	}

	@Test
	public void firstRunGuideShowsFivePagesThenTheBrowser() {
		// Robolectric gives each test fresh app storage, so this launch takes the first-run path
		// into the guide.
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		MyGuideViewActivity guide = Browser.follow(start, MyGuideViewActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guidePages);
		ViewGroup dots = (ViewGroup) guide.findViewById(R.id.viewGroup);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(4, dots.getChildCount());
		assertEquals(0, dotShown(dots));
		// Pages 1 to 3 each focus the dot with the same index; page 4 has no dot.
		for (int page = 1; page < 4; page++) {
			pager.setCurrentItem(page);
			assertEquals(page, dotShown(dots));
		}
		pager.setCurrentItem(2);
		assertEquals(2, dotShown(dots));

		// Reaching page 4 takes the pager out of the layout at once, but CyActivity is started
		// only after the clock moves 1.5 seconds.
		pager.setCurrentItem(4);
		assertNull(guide.findViewById(R.id.guidePages));
		Browser.idle(1500);
		Intent main = shadowOf(guide).getNextStartedActivity();
		assertEquals(CyActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void guideOpenedFromHelpClosesOnItsLastPage() {
		MyGuideViewActivity guide = Robolectric.buildActivity(MyGuideViewActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guidePages);
		// Page 3 is not yet the end, so the guide stays open until page 4.
		pager.setCurrentItem(3);
		assertFalse(guide.isFinishing());
		pager.setCurrentItem(4);
		assertTrue(guide.isFinishing());
		assertNull(shadowOf(guide).getNextStartedActivity());
	}
}
