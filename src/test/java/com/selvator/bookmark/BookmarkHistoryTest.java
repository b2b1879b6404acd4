/*
 * Drives the bookmark and history screens from the option menu as a user would, loading loopback
 * pages through Browser. Each test checks both the list on screen and the rows that dbManager
 * stores. Every test starts from Browser.launch, so CyActivity's static state is reset first. List
 * rows are reached by calling their listeners directly rather than through touch events.
 */
package com.selvator.bookmark;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.selvator.cybrowser.Browser;
import com.selvator.cybrowser.CyActivity;
import com.selvator.cybrowser.R;
import com.selvator.db.PageItem;
import com.selvator.history.HistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Bookmarks, history. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkHistoryTest {

	private static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.historyAndBookmarkListView);
	}

	/**
	 * Calls the list's long-click listener directly with a null view, then picks entry which from
	 * the dialog it opens. On these screens 0 puts the row on the start page, 1 edits a bookmark's
	 * title or bookmarks a history row, 2 removes the row and 3 empties the list.
	 */
	private static void longPress(Activity screen, int position, int which) {
		ListView list = list(screen);
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		Browser.choose(which);
	}

	private static String url(List<PageItem> items, int position) {
		return items.get(position).getUrl();
	}

	@Test
	public void bookmarksListLoadEditAndDelete() throws Exception {
		CyActivity cy = Browser.launch();
		Browser.menu(cy, 1);
		BookmarkActivity empty = Browser.follow(cy, BookmarkActivity.class);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.bookmarkEmpty).getVisibility());

		// On the shown page, a long press whose hit type is unknown, followed by entry 2,
		// bookmarks the page; this is done for three distinct pages.
		String[] urls = new String[3];
		for (int i = 0; i < 3; i++) {
			urls[i] = Browser.visit("mark" + i, Browser.icon(Color.RED));
			Browser.longPress(WebView.HitTestResult.UNKNOWN_TYPE, null);
			Browser.choose(2);
		}
		Browser.menu(cy, 1);
		BookmarkActivity marks = Browser.follow(cy, BookmarkActivity.class);
		assertEquals(View.GONE, marks.findViewById(R.id.bookmarkEmpty).getVisibility());
		assertEquals(3, list(marks).getAdapter().getCount());

		longPress(marks, 0, 0);
		// Entry 0 puts the row on the start page, where it appears at index 3 of firstItemQuery.
		assertEquals(urls[0], url(CyActivity.dbManager.firstItemQuery(), 3));
		longPress(marks, 1, 1);
		((EditText) shadowOf(Browser.dialog()).getView()).setText("Second");
		Browser.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Second", ((PageItem) list(marks).getAdapter().getItem(1)).getTitle());
		longPress(marks, 2, 2);
		assertEquals(2, list(marks).getAdapter().getCount());

		// Tapping a row finishes the screen with a result, and handing that result back makes the
		// browser load the address and show it in the box.
		list(marks).performItemClick(null, 1, 1);
		Browser.result(cy, marks);
		assertEquals(urls[1], shadowOf(Browser.page()).getLastLoadedUrl());
		assertEquals(urls[1], CyActivity.browseBox.getText().toString());

		Browser.menu(cy, 1);
		BookmarkActivity again = Browser.follow(cy, BookmarkActivity.class);
		longPress(again, 0, 3);
		assertEquals(0, list(again).getAdapter().getCount());
		assertEquals(View.VISIBLE, again.findViewById(R.id.bookmarkEmpty).getVisibility());
	}

	@Test
	public void historyRecordsFinishedPagesOnceAndListsThem() throws Exception {
		CyActivity cy = Browser.launch();
		Browser.menu(cy, 3);
		HistoryActivity empty = Browser.follow(cy, HistoryActivity.class);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.historyEmpty).getVisibility());

		String a = Browser.visit("a", null);
		String b = Browser.visit("b", Browser.icon(Color.BLUE));
		// Visiting a again adds no second row and does not move a ahead of b, so the list stays in
		// the order of first visits, newest first.
		Browser.visit("a", null);
		List<PageItem> recorded = CyActivity.dbManager.historyQuery();
		assertEquals(2, recorded.size());
		assertEquals(b, url(recorded, 0));
		assertEquals(a, url(recorded, 1));
		assertEquals(Color.BLUE, recorded.get(0).getFavicon().getPixel(0, 0));

		// Tapping the saveHistoryOrNot row turns history saving off, so c is never recorded.
		Browser.tap(Browser.settings(cy), "saveHistoryOrNot");
		Browser.visit("c", null);
		assertEquals(2, CyActivity.dbManager.historyQuery().size());

		Browser.menu(cy, 3);
		HistoryActivity history = Browser.follow(cy, HistoryActivity.class);
		assertEquals(View.GONE, history.findViewById(R.id.historyEmpty).getVisibility());
		assertEquals(2, list(history).getAdapter().getCount());
		longPress(history, 0, 0);
		assertEquals(b, url(CyActivity.dbManager.firstItemQuery(), 3));
		// Bookmarking the same history row twice leaves a single bookmark.
		longPress(history, 0, 1);
		longPress(history, 0, 1);
		assertEquals(1, CyActivity.dbManager.bookmarkQuery().size());
		assertEquals(b, url(CyActivity.dbManager.bookmarkQuery(), 0));
		longPress(history, 1, 2);
		assertEquals(1, list(history).getAdapter().getCount());

		list(history).performItemClick(null, 0, 0);
		Browser.result(cy, history);
		assertEquals(b, shadowOf(Browser.page()).getLastLoadedUrl());

		Browser.menu(cy, 3);
		HistoryActivity again = Browser.follow(cy, HistoryActivity.class);
		// Entry 3 clears the whole list, and the empty view comes back.
		longPress(again, 0, 3);
		assertEquals(View.VISIBLE, again.findViewById(R.id.historyEmpty).getVisibility());
	}
}
