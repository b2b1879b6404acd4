/*
 * Checks DBManager directly on a new application database, one group of tables per test:
 * start-page rows, history and bookmarks, then download progress, the download folder and
 * finished-download records. open() builds a new DBManager before each test, and the asserts fix
 * both the seeded rows and the order rows come back in.
 */
package com.selvator.db;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.selvator.cybrowser.Browser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The database rules that the jobs rest on, table by table. */
@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

	private DBManager db;

	@Before
	public void open() {
		db = new DBManager(RuntimeEnvironment.getApplication());
	}

	/**
	 * Derives the title from the url so rows can be told apart; favicon may be null, since the add
	 * methods also take a separate icon.
	 */
	private static PageItem item(String url, Bitmap favicon) {
		PageItem item = new PageItem();
		item.setUrl(url);
		item.setTitle("t " + url);
		item.setFavicon(favicon);
		return item;
	}

	@Test
	public void firstPageRowsAreSeededAddedUpdatedAndDeleted() {
		// A new database holds three start-page rows already; the id of the second is kept for the
		// updates that follow.
		List<PageItem> seeded = db.firstItemQuery();
		assertEquals(3, seeded.size());
		assertEquals("www.baidu.com", seeded.get(0).getUrl());
		int id = seeded.get(1).get_id();

		// The separate icon argument is stored when the item has none, so the new fourth row reads
		// red at pixel 0,0.
		db.firstItemAdd(item("a.example", null), Browser.icon(Color.RED));
		assertEquals(Color.RED, db.firstItemQuery().get(3).getFavicon().getPixel(0, 0));
		db.firstItemUpdateTitle("G", id);
		assertEquals("G", db.firstItemQuery().get(1).getTitle());
		// A null favicon is accepted before the full update replaces icon, title and url.
		db.firstItemUpdateFavion(null, id);
		db.firstItemUpdateAll(Browser.icon(Color.BLUE), "H", "h.example", id);
		PageItem updated = db.firstItemQuery().get(1);
		assertEquals("h.example", updated.getUrl());
		assertEquals("H", updated.getTitle());
		db.firstItemUpdateFavion(Browser.icon(Color.GREEN), id);
		assertEquals(Color.GREEN, db.firstItemQuery().get(1).getFavicon().getPixel(0, 0));
		db.firstItemDelete(id);
		assertEquals(3, db.firstItemQuery().size());
		// Deleting row id moves the added row up to index 2 and brings the count back to 3.
		assertEquals("a.example", db.firstItemQuery().get(2).getUrl());
	}

	@Test
	public void historyAndBookmarksCountAUrlOnceOnlyWhileItIsUnique() {
		db.historyAdd(item("x", Browser.icon(Color.BLUE)), null);
		// historyIdExistsOrNot gives 1 while the url appears once; after a second add of it, it
		// gives 0, and historyQuery holds two rows, the second with the red icon.
		assertEquals(1, db.historyIdExistsOrNot("x"));
		db.historyAdd(item("x", null), Browser.icon(Color.RED));
		assertEquals(0, db.historyIdExistsOrNot("x"));
		assertEquals(Color.RED, db.historyQuery().get(1).getFavicon().getPixel(0, 0));
		db.historyDelete("x");
		// historyDelete removes every row for the url, both of them here.
		assertEquals(0, db.historyQuery().size());

		db.bookmarkAdd(item("y", Browser.icon(Color.BLUE)), null);
		db.bookmarkAdd(item("z", Browser.icon(Color.BLUE)), null);
		// Bookmark titles are updated by url; bookmarkIdExistsOrNot gives 1 for a stored url and 0
		// for an unknown one.
		db.bookmarkUpdateTitle("Why", "y");
		assertEquals("Why", db.bookmarkQuery().get(0).getTitle());
		assertEquals(1, db.bookmarkIdExistsOrNot("z"));
		assertEquals(0, db.bookmarkIdExistsOrNot("w"));
		db.bookmarkDeleteAll();
		assertEquals(0, db.bookmarkQuery().size());
		db.historyAdd(item("x", Browser.icon(Color.BLUE)), null);
		db.historyDeleteAll();
		assertEquals(0, db.historyQuery().size());
	}

	@Test
	public void downloadRowsKeepProgressDirAndFinishedFiles() {
		// This is the default, before any setDownloadDir call.
		assertEquals("/mnt/sdcard/Cydownload", db.getDownloadDir());
		db.setDownloadDir("/mnt/sdcard/Other");
		assertEquals("/mnt/sdcard/Other", db.getDownloadDir());

		// Progress rows are keyed by url and file name: a missing pair reads 0, an update to 120
		// reads back, and another name under the same url still reads 0.
		assertEquals(0, db.getDownloadedLength("u", "f"));
		db.saveDownloading("u", "f", 0, 300);
		db.updateDownloading(120, "f", "u");
		assertEquals(120, db.getDownloadedLength("u", "f"));
		assertEquals(0, db.getDownloadedLength("u", "g"));
		// The cursor holds downloaded then total bytes, 120 and 300; the caller must move to the
		// row and close it.
		Cursor c = db.getTotalAndDownloadBytes("u", "f");
		c.moveToNext();
		assertEquals(120, c.getInt(0));
		assertEquals(300, c.getInt(1));
		c.close();
		db.deleteDownloading("u", "f");
		assertEquals(0, db.getDownloadedLength("u", "f"));

		db.saveDoneInfo("a.txt", "1KB", "2026-01-01 10:00:00", "/d/a.txt", "u1");
		db.saveDoneInfo("b.txt", "2KB", "2026-01-01 10:00:01", "/d/b.txt", "u2");
		// Finished records come back in insertion order and are deleted one at a time by their
		// finish time string.
		assertEquals("/d/b.txt", db.getDoneInfo().get(1).get("downloadDoneFilePath"));
		db.deleteDoneInfoOne("2026-01-01 10:00:00");
		assertEquals("b.txt", db.getDoneInfo().get(0).get("downloadDoneFileName"));
		db.deleteDoneInfoAll();
		assertEquals(0, db.getDoneInfo().size());
	}
}
