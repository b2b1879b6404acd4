/*
 * Drives the browser's start page grid in Robolectric, covering the seeded items, the long-press
 * menu, loading an item, storing its favicon, and the add/edit screen. Changes reach the grid only
 * when AddItemActivity's result is handed back to CyActivity through Browser.result, so every add
 * or edit follows the same path: tap or long-press the grid, follow the started AddItemActivity,
 * fill and confirm, then deliver the result. State is shared through static fields
 * (CyActivity.dbManager, CyActivity.browseBox, AddItemActivity's two text fields) rather than
 * through the activity objects.
 */
package com.selvator.firstPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.selvator.bookmark.BookmarkActivity;
import com.selvator.cybrowser.Browser;
import com.selvator.cybrowser.CyActivity;
import com.selvator.cybrowser.MyWebView;
import com.selvator.cybrowser.R;
import com.selvator.db.PageItem;
import com.selvator.history.HistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Start page grid, adding and editing its items. */
@RunWith(RobolectricTestRunner.class)
public class StartPageTest {

	private static GridView grid() {
		return Browser.page().gridView;
	}

	private static String title(int position) {
		return ((PageItem) grid().getAdapter().getItem(position)).getTitle();
	}

	/**
	 * Calls the grid's long-click listener directly with a null view and the position as id, then
	 * picks entry `which` from the menu it opens; in these tests 0 opens the item for editing and
	 * 1 deletes it.
	 */
	private static void longPress(int position, int which) {
		grid().getOnItemLongClickListener().onItemLongClick(grid(), null, position, position);
		Browser.choose(which);
	}

	/** A long press made of touch events on a laid-out grid: down on the cell, held past the timeout, up. */
	private static void hold(int position) {
		// A real touch sequence needs laid-out children, so the grid is measured and laid out at a
		// fixed 460 by 800 first; without this getChildAt would find no cell.
		GridView grid = grid();
		grid.measure(View.MeasureSpec.makeMeasureSpec(460, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 460, 800);
		View cell = grid.getChildAt(position);
		// Touches the centre of the cell so the grid maps the point back to the same position.
		float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advances the clock past the tap timeout plus the long-press timeout, so the grid's
		// pending long press fires before the up event arrives.
		Browser.idle(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100);
		grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		Browser.idle(500);
	}

	/** Opens the add/edit screen from the grid, fills it and confirms; returns its result code. */
	private static int addOrEdit(CyActivity cy, String title, String url) {
		// Works only right after a grid tap or an edit choice, because it follows the activity
		// CyActivity last started.
		AddItemActivity add = Browser.follow(cy, AddItemActivity.class);
		((android.widget.EditText) add.findViewById(R.id.title_firstpage_add)).setText(title);
		((android.widget.EditText) add.findViewById(R.id.url_firstpage_add)).setText(url);
		add.findViewById(R.id.confirm_firstpage_add).performClick();
		// Confirm finishes the screen even when the result is RESULT_CANCELED.
		assertTrue(add.isFinishing());
		Browser.result(cy, add);
		// The tests below show the codes: 3 for a new item, 4 when only the title changed, 5 when
		// the URL changed, and RESULT_CANCELED for an empty field or no change.
		return shadowOf(add).getResultCode();
	}

	/**
	 * Checks the seeded grid, the long-press menu, edit and delete, and how loading item 0 stores
	 * its favicon in the database.
	 */
	@Test
	public void gridShowsTheSeededItemsLoadsThemAndStoresTheirFavicon() {
		CyActivity cy = Browser.launch();
		Browser.tap(Browser.settings(cy), "saveCookieOrNot");
		assertEquals(4, grid().getAdapter().getCount());
		assertEquals("百度", title(0));
		assertEquals("google", title(1));
		assertEquals("糗百", title(2));
		// The last cell is the plain string "empty" rather than a PageItem, so title(3) would fail
		// its cast.
		assertEquals("empty", grid().getAdapter().getItem(3));
		hold(0);
		assertTrue(Browser.dialog().isShowing());
		assertNull("a long press opens no site", shadowOf(Browser.page()).getLastLoadedUrl());
		Browser.dialog().dismiss();

		longPress(1, 0);
		AddItemActivity edit = Browser.follow(cy, AddItemActivity.class);
		// The edit screen is filled from item 1, and the values are read through AddItemActivity's
		// static fields.
		assertEquals("google", AddItemActivity.titleFirstpageAdd.getText().toString());
		assertEquals("www.google.com.hk", AddItemActivity.urlFirstpageAdd.getText().toString());
		assertEquals("edit", edit.getIntent().getStringExtra("editFlag"));

		// Deleting item 2 shrinks the grid from 4 to 3, so position 2 becomes the "empty" add
		// slot.
		longPress(2, 1);
		assertEquals(3, grid().getAdapter().getCount());
		// A long press on the add slot must not stop a later tap there from opening the screen in
		// "add" mode.
		grid().getOnItemLongClickListener().onItemLongClick(grid(), null, 2, 2);
		grid().performItemClick(null, 2, 2);
		assertEquals("add", Browser.follow(cy, AddItemActivity.class).getIntent().getStringExtra("editFlag"));

		MyWebView page = Browser.page();
		grid().performItemClick(null, 0, 0);
		assertEquals("http://www.baidu.com", shadowOf(page).getLastLoadedUrl());
		Browser.begin(page);
		shadowOf(page).setFavicon(Browser.icon(Color.GREEN));
		Browser.finish(page, "百度一下");
		// The favicon reaches the database asynchronously after the page finishes, so the test
		// polls instead of asserting at once.
		Browser.until(() -> CyActivity.dbManager.firstItemQuery().get(0).getFavicon().getPixel(0, 0) == Color.GREEN);
		Browser.until(() -> "http://www.baidu.com".equals(CyActivity.browseBox.getText().toString()));
		Bitmap stored = CyActivity.dbManager.firstItemQuery().get(0).getFavicon();
		// The stored favicon is 50 pixels wide whatever size Browser.icon produced.
		assertEquals(50, stored.getWidth());
	}

	/**
	 * Walks one item through add, refused add, title edit, URL edit, unchanged edit and refused
	 * edit, checking that the grid and database move only on real changes.
	 */
	@Test
	public void addAndEditChangeTheGridOnlyWhenSomethingChanged() {
		CyActivity cy = Browser.launch();
		grid().performItemClick(null, 3, 3);
		// Adding takes the grid from 4 to 5 cells, because the new item sits before the add slot.
		assertEquals(3, addOrEdit(cy, "Local", "127.0.0.1:9"));
		assertEquals(5, grid().getAdapter().getCount());
		List<PageItem> items = CyActivity.dbManager.firstItemQuery();
		assertEquals("127.0.0.1:9", items.get(3).getUrl());
		// A new item gets a 50-pixel favicon even though its page was never loaded.
		assertEquals(50, items.get(3).getFavicon().getWidth());

		// Position 4 is now the add slot; an empty title or an empty URL each gives
		// RESULT_CANCELED and leaves the count at 5.
		grid().performItemClick(null, 4, 4);
		assertEquals(Activity.RESULT_CANCELED, addOrEdit(cy, "", "127.0.0.1:8"));
		grid().performItemClick(null, 4, 4);
		assertEquals(Activity.RESULT_CANCELED, addOrEdit(cy, "Nameless", ""));
		assertEquals(5, grid().getAdapter().getCount());

		longPress(3, 0);
		assertEquals(4, addOrEdit(cy, "Loopback", "127.0.0.1:9"));
		assertEquals("Loopback", title(3));
		longPress(3, 0);
		// The title is the same and only the port changes, which gives code 5 rather than 4.
		assertEquals(5, addOrEdit(cy, "Loopback", "127.0.0.1:7"));
		assertEquals("127.0.0.1:7", CyActivity.dbManager.firstItemQuery().get(3).getUrl());
		longPress(3, 0);
		assertEquals(Activity.RESULT_CANCELED, addOrEdit(cy, "Loopback", "127.0.0.1:7"));
		longPress(3, 0);
		assertEquals(Activity.RESULT_CANCELED, addOrEdit(cy, "", "127.0.0.1:6"));
		assertEquals("127.0.0.1:7", CyActivity.dbManager.firstItemQuery().get(3).getUrl());
		assertEquals(5, grid().getAdapter().getCount());
	}

	/**
	 * Checks that the history and bookmark tabs inside the add screen fill its title and URL
	 * fields without starting anything.
	 */
	@Test
	public void historyAndBookmarkTabsFillTheFields() throws Exception {
		CyActivity cy = Browser.launch();
		String visited = Browser.visit("visited", null);
		String marked = Browser.visit("marked", null);
		// Entry 2 of the page's long-press menu bookmarks the current page, which is "marked"; the
		// bookmark tab below finds it first.
		Browser.longPress(WebView.HitTestResult.UNKNOWN_TYPE, null);
		Browser.choose(2);

		// A fresh page shows the grid again, and its position 3 is the add slot.
		Browser.newPage(cy);
		grid().performItemClick(null, 3, 3);
		AddItemActivity add = Browser.follow(cy, AddItemActivity.class);
		HistoryActivity history = Browser.tab(add, R.id.firstpageAddTabhost, "historySpec", HistoryActivity.class);
		ListView rows = (ListView) history.findViewById(R.id.historyAndBookmarkListView);
		// One history row for each of the two visits.
		assertEquals(2, rows.getAdapter().getCount());
		rows.performItemClick(null, 0, 0);
		assertEquals(visited, AddItemActivity.urlFirstpageAdd.getText().toString());
		// The row order matches historyQuery's order, so row 0 gives the same title as
		// historyQuery().get(0).
		assertEquals(CyActivity.dbManager.historyQuery().get(0).getTitle(),
				AddItemActivity.titleFirstpageAdd.getText().toString());
		// In this picker a long press opens no dialog.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
		assertTrue(Browser.dialog() == null || !Browser.dialog().isShowing());

		BookmarkActivity bookmarks = Browser.tab(add, R.id.firstpageAddTabhost, "bookmarkSpec", BookmarkActivity.class);
		ListView marks = (ListView) bookmarks.findViewById(R.id.historyAndBookmarkListView);
		marks.performItemClick(null, 0, 0);
		assertEquals(marked, AddItemActivity.urlFirstpageAdd.getText().toString());
		// Picking a bookmark only fills the field and starts no activity.
		assertNull(shadowOf(add).getNextStartedActivity());
	}
}
