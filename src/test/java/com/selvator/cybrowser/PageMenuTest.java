/*
 * Drives the page long-press menu, the find bar, image long-press actions, the screenshot dialog
 * and bitmap scaling, and checks the database rows, started intents, toasts and saved files they
 * leave behind. Every test starts from the state open() builds: a launched activity, a visited
 * page and a download folder inside a temporary folder. The tests read static fields of
 * CyActivity, such as dbManager and the find bar views, so each step sees what the step before it
 * left there.
 */
package com.selvator.cybrowser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.selvator.db.PageItem;
import com.selvator.utils.CommonUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Page long-press menu, find in page, image long-press, screenshot. */
@RunWith(RobolectricTestRunner.class)
public class PageMenuTest {


	/**
	 * JUnit creates this folder before each test and deletes it after, so files saved by one test
	 * are gone before the next one runs.
	 */
	@Rule
	public TemporaryFolder sd = new TemporaryFolder();

	private CyActivity cy;
	private String url;
	private MyWebView page;
	/**
	 * It is never created here, and pngs() calls list() on it, which returns null for a missing
	 * folder, so saving code must create it.
	 */
	private File downloads;

	@Before
	public void open() throws Exception {
		cy = Browser.launch();
		page = Browser.page();
		url = Browser.visit("news", null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		downloads = new File(sd.getRoot(), "Cydownload");
		// dbManager is a static field on CyActivity, so it is set only after Browser.launch().
		CyActivity.dbManager.setDownloadDir(downloads.getPath());
	}

	/**
	 * Fails unless every entry is a 13-digit name ending in .png that decodes as a bitmap, and
	 * returns the names so callers can count them.
	 */
	private static String[] pngs(File dir) {
		String[] names = dir.list();
		for (String name : names) {
			assertTrue(name, name.matches("\\d{13}\\.png"));
			assertNotNull(BitmapFactory.decodeFile(new File(dir, name).getPath()));
		}
		return names;
	}

	@Test
	public void pageMenuAddsToStartPageAndBookmarksSharesAndFinds() {
		// UNKNOWN_TYPE with no extra stands for a press on plain page area, which offers the five
		// page items checked next.
		Browser.longPress(WebView.HitTestResult.UNKNOWN_TYPE, null);
		assertArrayEquals(new CharSequence[] { "自由复制", "加入首页", "加入书签", "分享网页", "页内搜索" },
				shadowOf(Browser.dialog()).getItems());
		// Item 1 adds the page to the start page: three seeded rows plus this one make four, and
		// the icon is 50 wide, the size bitmapZoomBySize(source) gives in bitmapZoomSizes.
		Browser.choose(1);
		List<PageItem> items = CyActivity.dbManager.firstItemQuery();
		assertEquals(4, items.size());
		assertEquals(url, items.get(3).getUrl());
		assertEquals(50, items.get(3).getFavicon().getWidth());

		// Item 2 is chosen twice, yet one bookmark is left, so a url that is already bookmarked
		// adds no second row.
		for (int i = 0; i < 2; i++) {
			Browser.longPress(WebView.HitTestResult.UNKNOWN_TYPE, null);
			Browser.choose(2);
		}
		assertEquals(1, CyActivity.dbManager.bookmarkQuery().size());
		assertEquals(url, CyActivity.dbManager.bookmarkQuery().get(0).getUrl());

		Browser.longPress(WebView.HitTestResult.UNKNOWN_TYPE, null);
		Browser.choose(3);
		// Item 3 shares through a chooser that wraps an ACTION_SEND whose text is the url, a
		// space, then the url again.
		Intent chooser = shadowOf(cy).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(url + " " + url, send.getStringExtra(Intent.EXTRA_TEXT));

		Browser.longPress(WebView.HitTestResult.UNKNOWN_TYPE, null);
		// Item 0 has no assertion; it only has to run without throwing.
		Browser.choose(0);
		Browser.longPress(WebView.HitTestResult.UNKNOWN_TYPE, null);
		Browser.choose(4);
		assertEquals(View.VISIBLE, CyActivity.findwordsBar.getVisibility());

		// a new page, with nothing loaded: adding it to the start page or the bookmarks does nothing
		Browser.newPage(cy);
		for (int which = 1; which <= 2; which++) {
			Browser.longPress(WebView.HitTestResult.UNKNOWN_TYPE, null);
			Browser.choose(which);
		}
		// The counts are unchanged from before the new page: four start-page rows and one
		// bookmark.
		assertEquals(4, CyActivity.dbManager.firstItemQuery().size());
		assertEquals(1, CyActivity.dbManager.bookmarkQuery().size());
	}

	@Test
	public void findBarSearchesAsYouTypeAndClosesClearingItself() {
		Browser.longPress(WebView.HitTestResult.UNKNOWN_TYPE, null);
		Browser.choose(4);
		// Each setText acts like typing, so the result line updates with no search button.
		CyActivity.findwordsEdit.setText("news");
		assertEquals("共找到0项", CyActivity.findwordsResult.getText().toString());
		// Previous and next are clicked only to show that they run while a query is set.
		cy.findViewById(R.id.findwordsLeft).performClick();
		cy.findViewById(R.id.findwordsRight).performClick();
		CyActivity.findwordsEdit.setText("");
		// An empty query clears the result line instead of showing a zero count.
		assertEquals("", CyActivity.findwordsResult.getText().toString());
		CyActivity.findwordsEdit.setText("new");
		// Cancel is pressed with text still in the box, so the asserts check that closing hides
		// the bar and empties both views.
		cy.findViewById(R.id.findwordsCancle).performClick();
		assertEquals(View.GONE, CyActivity.findwordsBar.getVisibility());
		assertEquals("", CyActivity.findwordsEdit.getText().toString());
		assertEquals("", CyActivity.findwordsResult.getText().toString());
	}

	@Test
	public void imageFromTheWebViewCacheIsSavedAndShared() throws Exception {
		// The image is never fetched; its bytes come only from the cache built below.
		String image = "http://127.0.0.1:9/cat.png";
		Browser.longPress(WebView.HitTestResult.IMAGE_TYPE, image);
		assertEquals("该图片的本地缓存未找到,请尝试刷新网页", shadowOf(Browser.dialog()).getMessage().toString());

		// Builds the cache the code reads: a PNG in cacheDir/webviewCache and a webviewCache.db
		// table mapping the image url to that file name, with a red 8x6 bitmap whose width is
		// checked after saving and sharing.
		File cache = new File(cy.getCacheDir(), "webviewCache");
		cache.mkdirs();
		Bitmap cat = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		cat.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(new File(cache, "5f3a.png"))) {
			cat.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// getDatabasePath only names a file, so its parent folder is made first for
		// openOrCreateDatabase.
		cy.getDatabasePath("x").getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(cy.getDatabasePath("webviewCache.db"), null);
		db.execSQL("CREATE TABLE cache (url TEXT, filepath TEXT)");
		db.execSQL("INSERT INTO cache VALUES (?, ?)", new Object[] { image, "5f3a.png" });
		db.close();

		// A url with no cache row still gets the message, and SRC_IMAGE_ANCHOR_TYPE is handled as
		// an image too.
		Browser.longPress(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, "http://127.0.0.1:9/missing.png");
		assertEquals("该图片的本地缓存未找到,请尝试刷新网页", shadowOf(Browser.dialog()).getMessage().toString());
		Browser.longPress(WebView.HitTestResult.IMAGE_TYPE, image);
		assertArrayEquals(new CharSequence[] { "保存图片", "分享图片" }, shadowOf(Browser.dialog()).getItems());
		Browser.choose(0);
		String[] saved = pngs(downloads);
		assertEquals(1, saved.length);
		assertEquals(8, BitmapFactory.decodeFile(new File(downloads, saved[0]).getPath()).getWidth());
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(saved[0] + "保存成功！"));

		Browser.longPress(WebView.HitTestResult.IMAGE_ANCHOR_TYPE, image);
		Browser.choose(1);
		Intent chooser = shadowOf(cy).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", send.getType());
		Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(8, BitmapFactory.decodeStream(cy.getContentResolver().openInputStream(shared)).getWidth());
	}

	@Test
	public void screenshotIsSavedSharedOrCancelled() {
		// Menu entry 0 opens the capture dialog, whose image view already has a background.
		Browser.menu(cy, 0);
		View capture = shadowOf(Browser.dialog()).getView();
		assertNotNull(capture.findViewById(R.id.captureResultImg).getBackground());
		((Button) capture.findViewById(R.id.captureSave)).performClick();
		assertFalse(Browser.dialog().isShowing());
		String[] saved = pngs(downloads);
		assertEquals(1, saved.length);
		// The toast gives the full path: download folder, slash, file name.
		assertEquals("文件" + downloads + "/" + saved[0] + "保存成功！", ShadowToast.getTextOfLatestToast());

		Browser.menu(cy, 0);
		shadowOf(Browser.dialog()).getView().findViewById(R.id.captureShare).performClick();
		Intent send = shadowOf(cy).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());

		Browser.menu(cy, 0);
		shadowOf(Browser.dialog()).getView().findViewById(R.id.captureCancle).performClick();
		assertFalse(Browser.dialog().isShowing());
		// Share and cancel add no file, so the folder still holds only the one saved screenshot.
		assertEquals(1, downloads.list().length);
	}

	@Test
	public void bitmapZoomSizes() {
		// From 100x200: the one-argument form gives 50x50 whatever the aspect ratio, the sized
		// form gives exactly 300x100, and the scale form multiplies each side, 100*0.5=50 and
		// 200*0.25=50.
		Bitmap source = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
		Bitmap icon = CommonUtils.bitmapZoomBySize(source);
		assertEquals(50, icon.getWidth());
		assertEquals(50, icon.getHeight());
		Bitmap wide = CommonUtils.bitmapZoomBySize(source, 300, 100);
		assertEquals(300, wide.getWidth());
		assertEquals(100, wide.getHeight());
		Bitmap half = CommonUtils.bitmapZoomByScale(source, 0.5f, 0.25f);
		assertEquals(50, half.getWidth());
		assertEquals(50, half.getHeight());
	}
}
