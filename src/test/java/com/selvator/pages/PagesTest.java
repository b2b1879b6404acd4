/*
 * Exercises several open pages at once. Each page is a MyWebView held in CyActivity's static
 * viewFlipper, and each has an entry in CyActivity.pagesList. PagesActivity shows one snapshot per
 * page in a GalleryFlow, where an upward fling removes a page and a tap selects one; CyActivity
 * applies the choice only when Browser.result hands back PagesActivity's result. Edge swipes and
 * the back key are driven on CyActivity directly. Every page's _position must match its index in
 * the flipper after removals and replacements.
 */
package com.selvator.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.selvator.cybrowser.Browser;
import com.selvator.cybrowser.CyActivity;
import com.selvator.cybrowser.MyWebView;
import com.selvator.cybrowser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Several pages, the pages screen, edge swipes and the back key. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

	/**
	 * Clicking the pages button is what starts PagesActivity, which is then followed.
	 */
	private static PagesActivity openPages(CyActivity cy) {
		cy.findViewById(R.id.pages).performClick();
		return Browser.follow(cy, PagesActivity.class);
	}

	/**
	 * Sends only a down and an up, 100 ms apart at y=200, so the page sees just the start x and
	 * the end x.
	 */
	private static void swipe(MyWebView page, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 200, 0));
	}

	/** Flings the selected snapshot upward with touch events; returns the position it hit. */
	private static int flingUp(GalleryFlow gallery) {
		// The selected view is the displayed page's snapshot; its position is read before the
		// fling, because the removal changes the adapter.
		View snapshot = gallery.getSelectedView();
		float x = snapshot.getLeft() + snapshot.getWidth() / 2f, y = snapshot.getTop() + snapshot.getHeight() / 2f;
		int hit = gallery.pointToPosition((int) x, (int) y);
		long now = SystemClock.uptimeMillis();
		gallery.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x, y - 100, 0));
		// Moves 200 pixels up in 40 ms, then idles so the removal posted by the gallery can run.
		gallery.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, y - 200, 0));
		Browser.idle(500);
		return hit;
	}

	/**
	 * Removes pages by fling until none are left, then checks that back is refused and that adding
	 * brings a page back.
	 */
	@Test
	public void anUpwardFlingRemovesThePageAndTheLastRemovalAsksForANewPage() throws Exception {
		CyActivity cy = Browser.launch();
		Browser.newPage(cy);
		Browser.newPage(cy);
		String shown = Browser.visit("shown", null);
		PagesActivity pages = openPages(cy);
		GalleryFlow gallery = (GalleryFlow) pages.findViewById(R.id.galleryPages);
		MyWebView first = (MyWebView) CyActivity.viewFlipper.getChildAt(0);
		// Three pages with the third displayed; the fling removes position 2, leaving two
		// snapshots, two flipper children and two pagesList entries.
		assertEquals(2, flingUp(gallery));
		assertEquals(2, gallery.getAdapter().getCount());
		assertEquals(2, CyActivity.pagesList.size());
		assertEquals(2, CyActivity.viewFlipper.getChildCount());
		for (int i = 0; i < 2; i++) {
			// The remaining pages are renumbered, so each _position equals its flipper index.
			assertEquals(i, ((MyWebView) CyActivity.viewFlipper.getChildAt(i))._position);
		}
		assertEquals(1, CyActivity.viewFlipper.getDisplayedChild());
		assertFalse(shown.equals(CyActivity.browseBox.getText().toString()));
		// The address box now shows the newly displayed page, not the removed page's "shown"
		// address.
		assertEquals("about:start", CyActivity.browseBox.getText().toString());
		assertSame(first, CyActivity.viewFlipper.getChildAt(0));

		flingUp(gallery);
		flingUp(gallery);
		assertEquals(0, gallery.getAdapter().getCount());
		assertEquals(0, CyActivity.viewFlipper.getChildCount());
		// With no pages left, back is consumed, the screen stays open and a toast asks for a page
		// to be added.
		assertTrue(pages.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(pages.isFinishing());
		assertEquals("请添加首页", ShadowToast.getTextOfLatestToast());
		pages.findViewById(R.id.add_galleryPages).performClick();
		Browser.result(cy, pages);
		// The add button's result creates a single page numbered 0.
		assertEquals(1, CyActivity.viewFlipper.getChildCount());
		assertEquals(0, Browser.page()._position);
	}

	/**
	 * Checks that the pages screen gets the displayed index, shows one snapshot per page, and
	 * switches the page on a tap.
	 */
	@Test
	public void pagesScreenShowsOneSnapshotAPageAndSwitchesAndAdds() {
		CyActivity cy = Browser.launch();
		Browser.newPage(cy);
		Browser.newPage(cy);
		assertEquals(3, CyActivity.viewFlipper.getChildCount());
		assertEquals(2, CyActivity.viewFlipper.getDisplayedChild());
		assertEquals(MyWebView.GRIDVIEW_EXIST, Browser.page().gridViewState);

		PagesActivity pages = openPages(cy);
		// The displayed index, 2, is passed as the "currentId" extra, and the gallery starts
		// selected on it.
		assertEquals(2, pages.getIntent().getIntExtra("currentId", -1));
		GalleryFlow gallery = (GalleryFlow) pages.findViewById(R.id.galleryPages);
		assertEquals(3, gallery.getAdapter().getCount());
		assertEquals(CyActivity.pagesList.size(), gallery.getAdapter().getCount());
		assertEquals(2, gallery.getSelectedItemPosition());
		assertNotNull(gallery.getAdapter().getView(0, null, gallery));
		// A tap finishes the screen; only the delivered result switches the flipper from page 2 to
		// page 1.
		gallery.performItemClick(null, 1, 1);
		assertTrue(pages.isFinishing());
		Browser.result(cy, pages);
		assertEquals(1, CyActivity.viewFlipper.getDisplayedChild());
	}

	/**
	 * Checks that only swipes starting at a screen edge and long enough move to the neighbouring
	 * page.
	 */
	@Test
	public void edgeSwipesGoToTheNeighbourPages() {
		CyActivity cy = Browser.launch();
		Browser.newPage(cy);
		Browser.newPage(cy);
		int width = cy.getWindowManager().getDefaultDisplay().getWidth();
		// A 147-pixel swipe right from x=3 goes from page 2 to page 1.
		swipe(Browser.page(), 3, 150);
		assertEquals(1, CyActivity.viewFlipper.getDisplayedChild());
		// A 97-pixel swipe from the same edge does not move further, and a 280-pixel swipe
		// starting at x=20 does not either.
		swipe(Browser.page(), 3, 100);
		assertEquals(1, CyActivity.viewFlipper.getDisplayedChild());
		swipe(Browser.page(), 20, 300);
		assertEquals(1, CyActivity.viewFlipper.getDisplayedChild());
		// A 148-pixel swipe left from the right edge goes forward again, from 1 to 2, without
		// adding or removing a page.
		swipe(Browser.page(), width - 2, width - 150);
		assertEquals(2, CyActivity.viewFlipper.getDisplayedChild());
		assertEquals(3, CyActivity.pagesList.size());
	}

	/**
	 * Checks the three stages of the back key: going back in history, replacing the page, then
	 * asking to exit; it also checks the positions of pages that shift after a replacement.
	 */
	@Test
	public void backGoesBackThenReplacesThePageThenAsksToExit() throws Exception {
		CyActivity cy = Browser.launch();
		String a = Browser.visit("a", null);
		Browser.visit("b", null);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		MyWebView page = Browser.page();
		// The first back uses WebView.goBack, and both the address box and the title show the
		// value visit returned for "a".
		assertTrue(cy.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		assertEquals(a, CyActivity.browseBox.getText().toString());
		assertEquals(a, CyActivity.webTitle.getText().toString());

		cy.findViewById(R.id.pages).performClick();
		assertEquals(1, CyActivity.pagesList.size());
		// The next back swaps the page for a new one instead of going back; pagesList drops from 1
		// to 0 and the address box shows about:start.
		assertTrue(cy.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, CyActivity.viewFlipper.getChildCount());
		assertTrue(Browser.page() != page);
		assertEquals(0, CyActivity.pagesList.size());
		assertEquals("about:start", CyActivity.browseBox.getText().toString());

		// Back on the fresh page opens the exit question instead.
		assertTrue(cy.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("是否退出软件?", shadowOf(Browser.dialog()).getMessage().toString());
		Browser.dialog().dismiss();

		// three pages: the middle one is replaced, and the page that moved down from 2 to 1 still shows its title
		Browser.newPage(cy);
		Browser.newPage(cy);
		showPage(cy, 1);
		Browser.visit("middle", null);
		// The third page is captured before back replaces the middle page.
		MyWebView moved = (MyWebView) CyActivity.viewFlipper.getChildAt(2);
		assertTrue(cy.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		showPage(cy, 1);
		assertSame(moved, Browser.page());
		Browser.visit("quarry", null);
		// Its title still reaches webTitle, so the moved page is still treated as the displayed
		// one.
		assertEquals("quarry", CyActivity.webTitle.getText().toString());
	}

	/**
	 * Opens the pages screen, taps a snapshot, and hands the result back so CyActivity switches to
	 * that position.
	 */
	private static void showPage(CyActivity cy, int position) {
		PagesActivity pages = openPages(cy);
		((GalleryFlow) pages.findViewById(R.id.galleryPages)).performItemClick(null, position, position);
		Browser.result(cy, pages);
	}
}
