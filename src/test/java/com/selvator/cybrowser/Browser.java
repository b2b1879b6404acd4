/*
 * Robolectric helper that starts the app from StartActivity and then works its screens through the
 * same listeners and dialogs a user would reach. The shadow WebView fetches nothing, so the helper
 * acts out the WebView's side of a page load itself, first begin and then finish. A loopback
 * HttpServer answers any real request the app makes. Most actions end with idle, which runs the
 * main looper so that posted work settles before the next check.
 */
package com.selvator.cybrowser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.Preference;
import android.provider.MediaStore;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import com.selvator.downloadOption.downloadIng.DownIngConstants;
import com.selvator.pages.PagesActivity;
import com.selvator.settings.SettingsActivity;
import com.selvator.stubs.MediaStoreStub;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test driver: starts the app from its launcher and works its screens as a user does. */
public final class Browser {

	private Browser() {
	}

	/** A later run: StartActivity shows the launch view, then opens the browser screen. */
	public static CyActivity launch() {
		// a new process starts with empty statics
		CyActivity.pagesList.clear();
		// The download bookkeeping collections are static too, so they are emptied for the same
		// reason.
		DownIngConstants.listUrl.clear();
		DownIngConstants.mapTask.clear();
		// Registers a stub provider under the media store authority, so that queries against it
		// resolve inside the test.
		Robolectric.setupContentProvider(MediaStoreStub.class, MediaStore.AUTHORITY);
		// Storing "firstTime" under start makes StartActivity take the later-run path, which opens
		// the browser instead of the guide.
		RuntimeEnvironment.getApplication().getSharedPreferences("lzs", Activity.MODE_PRIVATE)
				.edit().putString("start", "firstTime").commit();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// StartActivity waits before it opens the browser, and 1500 ms of looper time covers that
		// delay, which LaunchTest pins between 1400 and 1500 ms.
		idle(1500);
		// The browser is built from the very intent that StartActivity fired, and taking it
		// removes it from the queue.
		return Robolectric.buildActivity(CyActivity.class,
				shadowOf(start).getNextStartedActivity()).setup().get();
	}

	public static MyWebView page() {
		// This returns whichever view the flipper shows now, so after a page switch it gives the
		// new page.
		return (MyWebView) CyActivity.viewFlipper.getCurrentView();
	}

	public static void idle(long millis) {
		// idleFor moves the looper's clock forward and runs every task due by then, so idle(0)
		// runs only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Opens the option menu with its button and taps entry {@code position}. */
	public static void menu(CyActivity cy, int position) {
		cy.findViewById(R.id.option).performClick();
		// The option button shows a PopupWindow, and its list is reached through the latest popup
		// that the application shadow recorded.
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.popupMenu);
		list.performItemClick(null, position, position);
		idle(0);
	}

	/** Opens the settings from the option menu. */
	public static SettingsActivity settings(CyActivity cy) {
		menu(cy, 4);
		return follow(cy, SettingsActivity.class);
	}

	/** Taps the row of preference {@code key} on the settings screen. */
	public static void tap(SettingsActivity settings, String key) {
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A preference screen lists Preference objects as its adapter items, so rows are
			// matched by key, and a key with no row fails the test.
			if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
				list.performItemClick(null, i, i);
				idle(0);
				return;
			}
		}
		throw new AssertionError("no preference " + key);
	}

	public static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses button {@code which} (DialogInterface.BUTTON_...) of the latest dialog. */
	public static void press(int which) {
		dialog().getButton(which).performClick();
		idle(0);
	}

	/** What the WebView does once the url it was last asked for starts to answer. */
	public static void begin(MyWebView page) {
		// Pushing the url into history, then firing onPageStarted and then half progress, acts out
		// the start of a real load in that order.
		String url = shadowOf(page).getLastLoadedUrl();
		shadowOf(page).pushEntryToHistory(url);
		shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 50);
	}

	/** What the WebView does when that page is done. */
	public static void finish(MyWebView page, String title) {
		// The order is title, then full progress, then onPageFinished with the last loaded url.
		shadowOf(page).getWebChromeClient().onReceivedTitle(page, title);
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
	}

	private static HttpServer site;

	/** Types a page of a loopback site into the address box; the page loads with {@code icon}. */
	public static String visit(String path, Bitmap icon) throws IOException {
		// One server is created on first use and kept in a static field. It serves every visit in
		// the JVM and answers every path with an empty page and status 200.
		if (site == null) {
			site = serve(exchange -> answer(exchange, 200, "<html></html>".getBytes()));
		}
		// The system chooses the loopback port, so the url is known only once the server runs.
		String url = "http://" + address(site) + "/" + path;
		CyActivity.browseBox.setText(url);
		CyActivity.browseBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		begin(page());
		// The favicon is set between start and finish, so it is in place when the page reports
		// that it is done.
		shadowOf(page()).setFavicon(icon);
		finish(page(), path);
		return url;
	}

	/** Adds a page with the pages screen's + button. */
	public static void newPage(CyActivity cy) {
		cy.findViewById(R.id.pages).performClick();
		PagesActivity pages = follow(cy, PagesActivity.class);
		pages.findViewById(R.id.add_galleryPages).performClick();
		result(cy, pages);
	}

	/** A long press on the shown page where the hit test finds {@code type}. */
	public static void longPress(int type, String extra) {
		// The hit test result decides which long-press menu the app builds.
		shadowOf(page()).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
		// the WebView hands a long press to the listener that the app set
		if (!shadowOf(page()).getOnLongClickListener().onLongClick(page())) {
			throw new AssertionError("long press not taken");
		}
	}

	/** Taps entry {@code which} of the latest list dialog. */
	public static void choose(int which) {
		shadowOf(dialog()).clickOnItem(which);
		idle(0);
	}

	/** Opens the activity that {@code from} started last, with its intent, as Android does. */
	public static <T extends Activity> T follow(Activity from, Class<T> type) {
		// The intent is peeked first, so a mismatch throws without consuming the queued intent,
		// and only a match is taken off the queue.
		Intent intent = shadowOf(from).peekNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("did not start " + type.getSimpleName() + ": " + intent);
		}
		shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the activity of tab {@code tag} in {@code group}'s TabHost, as the host starts it. */
	public static <T extends Activity> T tab(Activity group, int tabHost, String tag, Class<T> type) {
		// Reads the tab's content intent from the TabHost shadow instead of letting the host start
		// the activity.
		ShadowTabHost host = Shadow.extract(group.findViewById(tabHost));
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(host.getSpecByTag(tag));
		Intent intent = spec.getContentAsIntent();
		if (!type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError(tag + " holds " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** A page icon of the size the start page keeps, in one colour. */
	public static Bitmap icon(int color) {
		// The icon is 50 by 50 ARGB pixels, all in one colour, so checking any one pixel shows
		// which icon was stored.
		int[] pixels = new int[50 * 50];
		java.util.Arrays.fill(pixels, color);
		return Bitmap.createBitmap(pixels, 50, 50, Bitmap.Config.ARGB_8888);
	}

	/** Hands the finished child's result back to its parent, as Android does. */
	public static void result(Activity parent, Activity child) {
		// Passes the child's starting intent, result code and result data to the parent's
		// onActivityResult, then runs whatever that posts.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		idle(0);
	}

	/** Waits, running the main looper, until {@code done} holds or 10 s pass. */
	public static void until(BooleanSupplier done) {
		// The deadline uses the wall clock because the server answers on its own threads. Each
		// pass advances the looper by 50 ms and sleeps for 20 ms of real time.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			idle(50);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A server on 127.0.0.1 that answers every path with {@code handler}. */
	public static HttpServer serve(HttpHandler handler) throws IOException {
		// Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", handler);
		server.start();
		return server;
	}

	public static String address(HttpServer server) {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		// An empty body is sent as length -1, because HttpExchange reads 0 as a chunked body of
		// open-ended length.
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		// Closing the body stream completes the exchange.
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
