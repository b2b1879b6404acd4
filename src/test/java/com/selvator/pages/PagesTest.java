package com.selvator.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.selvator.cybrowser.Browser;
import com.selvator.cybrowser.CyActivity;
import com.selvator.cybrowser.MyWebView;
import com.selvator.cybrowser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J7: several pages, the pages screen, edge swipes and the back key. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

	private static PagesActivity openPages(CyActivity cy) {
		cy.findViewById(R.id.pages).performClick();
		return Browser.follow(cy, PagesActivity.class);
	}

	private static void swipe(MyWebView page, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 200, 0));
	}

	@Test
	public void pagesScreenShowsOneSnapshotAPageAndSwitchesAndAdds() {
		CyActivity cy = Browser.launch();
		Browser.newPage(cy);
		Browser.newPage(cy);
		assertEquals(3, CyActivity.viewFlipper.getChildCount());
		assertEquals(2, CyActivity.viewFlipper.getDisplayedChild());
		assertEquals(MyWebView.GRIDVIEW_EXIST, Browser.page().gridViewState);

		PagesActivity pages = openPages(cy);
		assertEquals(2, pages.getIntent().getIntExtra("currentId", -1));
		GalleryFlow gallery = (GalleryFlow) pages.findViewById(R.id.galleryPages);
		assertEquals(3, gallery.getAdapter().getCount());
		assertEquals(CyActivity.pagesList.size(), gallery.getAdapter().getCount());
		assertEquals(2, gallery.getSelectedItemPosition());
		assertNotNull(gallery.getAdapter().getView(0, null, gallery));
		gallery.performItemClick(null, 1, 1);
		assertTrue(pages.isFinishing());
		Browser.result(cy, pages);
		assertEquals(1, CyActivity.viewFlipper.getDisplayedChild());
	}

	@Test
	public void edgeSwipesGoToTheNeighbourPages() {
		CyActivity cy = Browser.launch();
		Browser.newPage(cy);
		Browser.newPage(cy);
		int width = cy.getWindowManager().getDefaultDisplay().getWidth();
		swipe(Browser.page(), 3, 150);
		assertEquals(1, CyActivity.viewFlipper.getDisplayedChild());
		swipe(Browser.page(), 3, 100);
		assertEquals(1, CyActivity.viewFlipper.getDisplayedChild());
		swipe(Browser.page(), 20, 300);
		assertEquals(1, CyActivity.viewFlipper.getDisplayedChild());
		swipe(Browser.page(), width - 2, width - 150);
		assertEquals(2, CyActivity.viewFlipper.getDisplayedChild());
		assertEquals(3, CyActivity.pagesList.size());
	}

	@Test
	public void backGoesBackThenReplacesThePageThenAsksToExit() throws Exception {
		CyActivity cy = Browser.launch();
		String a = Browser.visit("a", null);
		Browser.visit("b", null);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		MyWebView page = Browser.page();
		assertTrue(cy.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		assertEquals(a, CyActivity.browseBox.getText().toString());
		assertEquals(a, CyActivity.webTitle.getText().toString());

		cy.findViewById(R.id.pages).performClick();
		assertEquals(1, CyActivity.pagesList.size());
		assertTrue(cy.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, CyActivity.viewFlipper.getChildCount());
		assertTrue(Browser.page() != page);
		assertEquals(0, CyActivity.pagesList.size());
		assertEquals("about:start", CyActivity.browseBox.getText().toString());

		assertTrue(cy.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("是否退出软件?", shadowOf(Browser.dialog()).getMessage().toString());
	}
}
