/*
 * Checks that the settings switches reach the open pages' WebSettings, what the clear-records
 * dialog clears for each ticked box, the preference defaults and cache trimming in CommonUtils,
 * and the exit path. System.exit is caught by a temporary SecurityManager that turns it into an
 * Exit exception carrying the status, so the test can check the state after exit. Cache files are
 * made under cacheDir/webviewCache, the directory ShadowCacheManager reports as the WebView cache.
 */
package com.selvator.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebViewDatabase;
import android.widget.CheckBox;
import android.widget.ListView;

import com.selvator.cybrowser.Browser;
import com.selvator.cybrowser.CyActivity;
import com.selvator.cybrowser.MyWebView;
import com.selvator.cybrowser.R;
import com.selvator.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Settings and clearing records, exit. */
@RunWith(RobolectricTestRunner.class)
public class SettingsExitTest {

	/**
	 * Creates the folder and an empty file under cacheDir/webviewCache, so clearing the WebView
	 * cache is expected to remove it.
	 */
	private static File cacheFile(Context context, String name) throws Exception {
		File dir = new File(context.getCacheDir(), "webviewCache");
		dir.mkdirs();
		File file = new File(dir, name);
		file.createNewFile();
		return file;
	}

	@Test
	public void switchesChangeWhatThePagesDoAndClearRecordsClearsTheTickedOnes() throws Exception {
		CyActivity cy = Browser.launch();
		Browser.visit("page", Browser.icon(Color.RED));
		MyWebView page = Browser.page();
		// Images load by default.
		assertFalse(page.getSettings().getBlockNetworkImage());

		SettingsActivity settings = Browser.settings(cy);
		System.gc();
		ListView rows = settings.getListView();
		List<String> keys = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			keys.add(((android.preference.Preference) rows.getAdapter().getItem(i)).getKey());
		}
		// The keys are listed in screen order.
		assertEquals(Arrays.asList("clearHistory", "saveFormDataOrNot", "saveCookieOrNot", "saveHistoryOrNot",
				"loadPictureOrNot", "clearCacheWhenQuit", "searchWith"), keys);
		Browser.tap(settings, "saveFormDataOrNot");
		assertFalse(page.getSettings().getSaveFormData());
		// Turning form data off also clears the stored form data.
		assertTrue(shadowOf(WebViewDatabase.getInstance(cy)).wasClearFormDataCalled());
		Browser.tap(settings, "saveFormDataOrNot");
		assertTrue(page.getSettings().getSaveFormData());
		Browser.tap(settings, "loadPictureOrNot");
		Browser.visit("again", null);
		// Blocking images is checked after the next visit.
		assertTrue(page.getSettings().getBlockNetworkImage());

		// A cache file and a cookie give the clear dialog something to remove.
		File old = cacheFile(cy, "old");
		CookieManager.getInstance().setCookie("http://127.0.0.1/", "k=v");
		Browser.tap(settings, "clearHistory");
		Browser.press(DialogInterface.BUTTON_POSITIVE);
		// Sleeps and then idles so any clearing done off the main thread can post back before the
		// check.
		Thread.sleep(300);
		Browser.idle(0);
		assertFalse("nothing ticked, nothing said", "清除成功".equals(ShadowToast.getTextOfLatestToast()));
		// With no box ticked, the two visited entries stay and no success toast appears.
		assertEquals(2, CyActivity.dbManager.historyQuery().size());

		Browser.tap(settings, "clearHistory");
		Browser.press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(Browser.dialog().isShowing());

		Browser.tap(settings, "clearHistory");
		// The dialog's custom view holds the four checkboxes.
		View box = shadowOf(Browser.dialog()).getView();
		((CheckBox) box.findViewById(R.id.checkBoxHistory)).setChecked(true);
		((CheckBox) box.findViewById(R.id.checkBoxCache)).setChecked(true);
		((CheckBox) box.findViewById(R.id.checkBoxCookies)).setChecked(true);
		((CheckBox) box.findViewById(R.id.checkBoxFormData)).setChecked(true);
		shadowOf(WebViewDatabase.getInstance(cy)).resetClearFormData();
		Browser.press(DialogInterface.BUTTON_POSITIVE);
		// The success toast comes after the clearing finishes, so the test polls for it.
		Browser.until(() -> "清除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, CyActivity.dbManager.historyQuery().size());
		assertFalse(old.exists());
		assertNull(CookieManager.getInstance().getCookie("http://127.0.0.1/"));
		assertTrue(shadowOf(WebViewDatabase.getInstance(cy)).wasClearFormDataCalled());
	}

	@Test
	public void unsetSwitchesReadAsOnAndManualClearingKeepsNewerFiles() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A switch that was never set reads as on.
		assertTrue(CommonUtils.getPreferenceBoolean(app, "saveHistoryOrNot"));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("saveHistoryOrNot", false).commit();
		assertFalse(CommonUtils.getPreferenceBoolean(app, "saveHistoryOrNot"));
		assertEquals("", CommonUtils.getPreferenceString(app, "searchWith"));

		File old = cacheFile(app, "old");
		File fresh = cacheFile(app, "fresh");
		old.setLastModified(1000000L);
		fresh.setLastModified(5000000L);
		// Files modified before the cut-off are deleted, and one modified exactly at it stays:
		// old, at 1,000,000, goes, while fresh, at 5,000,000, is kept.
		CommonUtils.clearCacheManual(old.getParentFile(), 5000000L);
		assertFalse(old.exists());
		assertTrue(fresh.exists());
		// A null directory returns without throwing.
		CommonUtils.clearCacheManual(null, 0);
	}

	/** Stands in for the process's end: System.exit is turned into this exception. */
	private static class Exit extends SecurityException {
		/**
		 * SecurityException is unchecked, so checkExit can throw it straight out of System.exit.
		 */
		final int status;

		Exit(int status) {
			this.status = status;
		}
	}

	/**
	 * Installs the exit-catching manager, opens the exit dialog from menu item 6 and confirms,
	 * then restores the previous manager whatever happens; it fails if no exit was attempted.
	 */
	private static int exitThroughTheMenu(CyActivity cy) {
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Every other permission is allowed, so the code under test and the restore in finally
			// run as they would without the manager.
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new Exit(status);
			}
		});
		try {
			Browser.menu(cy, 6);
			Browser.press(DialogInterface.BUTTON_POSITIVE);
		} catch (Exit exit) {
			return exit.status;
		} finally {
			System.setSecurityManager(before);
		}
		throw new AssertionError("the process did not end");
	}

	/**
	 * Checks that cancelling the exit keeps the app running, and that confirming deletes the
	 * WebView databases and the cache file and closes cyBrowser.db.
	 */
	@Test
	public void exitFinishesEverythingClosesTheDatabasesAndClearsTheCache() throws Exception {
		CyActivity cy = Browser.launch();
		Browser.menu(cy, 6);
		assertEquals("是否退出软件?", shadowOf(Browser.dialog()).getMessage().toString());
		Browser.press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(cy.isFinishing());

		// Creates both WebView databases so that their deletion on exit can be checked.
		cy.openOrCreateDatabase("webview.db", 0, null).close();
		cy.openOrCreateDatabase("webviewCache.db", 0, null).close();
		File cached = cacheFile(cy, "page.html");
		assertEquals(0, exitThroughTheMenu(cy));
		assertTrue(cy.isFinishing());
		assertFalse(cached.exists());
		assertFalse(cy.getDatabasePath("webview.db").exists());
		assertFalse(cy.getDatabasePath("webviewCache.db").exists());
		// A call on the closed database throws IllegalStateException; if it returns, the database
		// was left open.
		try {
			CyActivity.dbManager.getDownloadDir();
			throw new AssertionError("cyBrowser.db still open");
		} catch (IllegalStateException closed) {
		}
	}

	@Test
	public void exitKeepsTheCacheWhenTheSettingIsOff() throws Exception {
		CyActivity cy = Browser.launch();
		// Turns clearCacheWhenQuit off from its default of on, so the exit leaves both the cache
		// file and webview.db in place.
		Browser.tap(Browser.settings(cy), "clearCacheWhenQuit");
		cy.openOrCreateDatabase("webview.db", 0, null).close();
		File cached = cacheFile(cy, "page.html");
		assertEquals(0, exitThroughTheMenu(cy));
		assertTrue(cached.exists());
		assertTrue(cy.getDatabasePath("webview.db").exists());
	}
}
