/*
 * Checks the browser screen end to end. Each test gets a fresh loopback HTTP server and a freshly
 * launched CyActivity; the server's /page sets two cookies and every other path answers 404. The
 * tests type into the shared static address box and then read what the shadow WebView was last
 * asked to load, so they see the app's choice between loading an address and searching with an
 * engine. The secure cases build a throwaway TLS site and swap the JVM-wide default HTTPS socket
 * factory, which stop puts back.
 */
package com.selvator.cybrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.selvator.guide.MyGuideViewActivity;
import com.selvator.settings.SettingsActivity;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/** Address box, reload/stop, option menu, page dialogs, cookies. */
@RunWith(RobolectricTestRunner.class)
public class CyActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * secure and sockets stay null unless a test calls secureSite, and stop relies on that to know
	 * whether to undo the swap.
	 */
	private HttpServer server;
	private String site;
	private CyActivity cy;
	private HttpsServer secure;
	private SSLSocketFactory sockets;

	@Before
	public void start() throws Exception {
		server = Browser.serve(exchange -> {
			boolean page = exchange.getRequestURI().getPath().equals("/page");
			if (page) {
				exchange.getResponseHeaders().add("Set-Cookie", "sid=1");
				exchange.getResponseHeaders().add("Set-Cookie", "other=2");
			}
			Browser.answer(exchange, page ? 200 : 404, "<html></html>".getBytes());
		});
		site = Browser.address(server);
		cy = Browser.launch();
	}

	@After
	public void stop() {
		server.stop(0);
		if (secure != null) {
			HttpsURLConnection.setDefaultSSLSocketFactory(sockets);
			secure.stop(0);
		}
	}

	private void search(String text) {
		CyActivity.browseBox.setText(text);
		CyActivity.browseBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	private String loaded() {
		return shadowOf(Browser.page()).getLastLoadedUrl();
	}

	private String cookie() {
		// Cookies are read for the plain site's /page address, the only path that sets them.
		return CookieManager.getInstance().getCookie("http://" + site + "/page");
	}

	private static int icon(View view) {
		// Reads back the drawable resource id that the view's background was made from.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void addressBoxLoadsReachableUrlsAndSearchesWordsWithTheChosenEngine() {
		search(site + "/page");
		assertEquals("http://" + site + "/page", loaded());
		// A cookie may be stored after the load call returns, so the check polls until one
		// appears.
		Browser.until(() -> cookie() != null);
		assertEquals("sid=1", cookie());

		SettingsActivity settings = Browser.settings(cy);
		// Tapping the cookie row flips that setting, and the searchWith row opens a list whose
		// entry 1 picks the engine used below.
		Browser.tap(settings, "saveCookieOrNot");
		Browser.tap(settings, "searchWith");
		Browser.choose(1);
		search("hello world");
		// The space becomes %20 in the query, and the box then shows the search address in place
		// of the typed words.
		String google = "http://www.google.com.hk/search?hl=zh-CN&source=hp&q=hello%20world";
		assertEquals(google, CyActivity.browseBox.getText().toString());
		assertEquals(google, loaded());
	}

	/** Starts a TLS server on 127.0.0.1 whose own certificate this JVM's https connections trust; gives its address. */
	private String secureSite() throws Exception {
		File store = new File(tmp.getRoot(), "site.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-keystore", store.getPath(), "-storepass", "secret", "-alias", "site", "-keyalg", "RSA",
				"-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "1").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
		try (FileInputStream in = new FileInputStream(store)) {
			keys.load(in, "secret".toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		keyManagers.init(keys, "secret".toCharArray());
		TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
		// The same store also serves as the trust store, so the server's own self-signed
		// certificate is the trusted root.
		trust.init(keys);
		SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
		tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
		secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		secure.setHttpsConfigurator(new HttpsConfigurator(tls));
		secure.createContext("/", exchange -> {
			exchange.getResponseHeaders().add("Set-Cookie", "tls=1");
			Browser.answer(exchange, 200, "<html></html>".getBytes());
		});
		secure.start();
		// The previous default is kept so that stop can restore it, because the new factory
		// affects every HttpsURLConnection in the JVM.
		sockets = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		return "https://127.0.0.1:" + secure.getAddress().getPort();
	}

	@Test
	@ConscryptMode(ConscryptMode.Mode.OFF) // the JVM's own TLS answers https here
	public void urlOrSearchDecision() throws Exception {
		// a first run, before the settings were ever opened: the default engine searches
		android.preference.PreferenceManager.getDefaultSharedPreferences(cy).edit()
				.putBoolean("saveCookieOrNot", false).commit();
		// The text is encoded onto the default engine's prefix: each space becomes %20, & becomes
		// %26 and # becomes %23.
		search("ice cream & c#");
		assertEquals("http://www.baidu.com/s?wd=ice%20cream%20%26%20c%23", loaded());
		// a secure address loads as typed, with no http:// put in front
		String page = secureSite() + "/page";
		search(page);
		assertEquals(page, loaded());
		// These are the preference values and the search prefixes they select, matched index for
		// index.
		String[] engines = { "http://www.baidu.com/s?wd=", "http://cn.bing.com/search?q=" };
		String[] values = { "baidu", "biying" };
		for (int i = 0; i < 2; i++) {
			android.preference.PreferenceManager.getDefaultSharedPreferences(cy).edit()
					.putString("searchWith", values[i]).commit();
			// A full http address that answers loads unchanged.
			search("http://" + site + "/page");
			assertEquals("http://" + site + "/page", loaded());
			// A path that answers 404 is treated as words, so the whole text, colon and slashes
			// included, is encoded onto the engine prefix and shown in the box.
			search(site + "/missing");
			assertEquals(engines[i] + Uri.encode(site + "/missing"), loaded());
			assertEquals(engines[i] + Uri.encode(site + "/missing"), CyActivity.browseBox.getText().toString());
			// an empty box asks nothing of the network and opens the engine's empty search
			search("");
			assertEquals(engines[i], loaded());
		}
		// Only IME_ACTION_SEARCH is acted on, so GO leaves the last load, the second engine's
		// empty search, in place.
		CyActivity.browseBox.setText(site + "/page");
		CyActivity.browseBox.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals(engines[1], loaded());
	}

	@Test
	public void pageActionStopsWhileLoadingAndReloadsOtherwise() {
		View action = cy.findViewById(R.id.pageAction);
		MyWebView page = Browser.page();
		// Before any page load the button reloads nothing.
		action.performClick();
		assertEquals(0, shadowOf(page).getReloadInvocations());

		search(site + "/page");
		// Once loading starts, the start grid hides and the button turns to stop. Pressing it then
		// stops the load without reloading and shows the reload icon.
		Browser.begin(page);
		assertEquals(MyWebView.GRIDVIEW_GONE, page.gridViewState);
		assertEquals(R.drawable.page_action_stop, icon(action));
		action.performClick();
		assertEquals(R.drawable.page_action_reload, icon(action));
		assertEquals(0, shadowOf(page).getReloadInvocations());

		// After the page finishes, pressing the button reloads, which is counted once, and shows
		// the stop icon again.
		Browser.finish(page, "Page");
		assertEquals(MyWebView.LOAD_DONE, page.loadState);
		action.performClick();
		assertEquals(R.drawable.page_action_stop, icon(action));
		assertEquals(1, shadowOf(page).getReloadInvocations());
	}

	@Test
	public void optionMenuListsItsEntriesAndOpensHelpAndAbout() {
		View option = cy.findViewById(R.id.option);
		option.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.getContentView().findViewById(R.id.popupMenu);
		List<Object> entries = new ArrayList<Object>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			entries.add(list.getAdapter().getItem(i));
		}
		// The entries come straight from the popup_menu string array, seven of them, and a second
		// click on the button closes the popup.
		assertEquals(java.util.Arrays.asList((Object[]) cy.getResources().getStringArray(R.array.popup_menu)), entries);
		assertEquals(7, entries.size());
		option.performClick();
		assertFalse(popup.isShowing());

		// The menu key opens a new popup each time, and the next press of the key closes it.
		KeyEvent menu = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
		cy.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
		PopupWindow byKey = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(byKey != popup && byKey.isShowing());
		cy.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
		assertFalse(byKey.isShowing());

		// Entry 5 opens a list dialog. Its entry 0 starts the guide without the start extra that
		// marks a first run, and entry 1 shows a dialog whose title is then checked.
		Browser.menu(cy, 5);
		Browser.choose(0);
		Intent help = shadowOf(cy).getNextStartedActivity();
		assertEquals(MyGuideViewActivity.class.getName(), help.getComponent().getClassName());
		assertNull(help.getStringExtra("start"));
		Browser.menu(cy, 5);
		Browser.choose(1);
		assertEquals("版本 1.0", shadowOf(Browser.dialog()).getTitle().toString());
	}

	@Test
	public void pageDialogsAnswerThePage() {
		MyWebView page = Browser.page();
		WebChromeClient chrome = shadowOf(page).getWebChromeClient();
		List<JsResult> answered = new ArrayList<JsResult>();
		// Every JsResult answer lands in answered, so each check can see that the page got a
		// reply.
		JsResult.ResultReceiver receiver = answered::add;

		JsResult alert = new JsResult(receiver);
		assertTrue(chrome.onJsAlert(page, "http://" + site, "hi", alert));
		assertEquals("hi", shadowOf(Browser.dialog()).getMessage().toString());
		// The positive button confirms the alert.
		Browser.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(answered.contains(alert) && alert.getResult());

		JsResult confirm = new JsResult(receiver);
		assertTrue(chrome.onJsConfirm(page, "http://" + site, "sure?", confirm));
		// The neutral button cancels the confirm.
		Browser.press(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(shadowOf(confirm).wasCancelled());
		// the back key dismisses a dialog and answers the page too
		JsResult dismissed = new JsResult(receiver);
		chrome.onJsConfirm(page, "http://" + site, "sure?", dismissed);
		Browser.dialog().onBackPressed();
		Browser.idle(0);
		assertTrue(shadowOf(dismissed).wasCancelled());

		JsPromptResult prompt = new JsPromptResult(receiver);
		// The prompt's default value shows as the field's hint, not as its text, and the page
		// receives whatever text was typed.
		assertTrue(chrome.onJsPrompt(page, "http://" + site, "name?", "anon", prompt));
		AlertDialog dialog = Browser.dialog();
		EditText field = (EditText) shadowOf(dialog).getView();
		assertEquals("anon", field.getHint().toString());
		field.setText("Li");
		Browser.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Li", prompt.getStringResult());
	}

	@Test
	@ConscryptMode(ConscryptMode.Mode.OFF) // the JVM's own TLS answers https here
	public void cookiesAreKeptWhileTheSettingIsOnAndDroppedWhenItGoesOff() throws Exception {
		search(site + "/page");
		Browser.until(() -> cookie() != null);
		// Cookies are accepted while the setting is on.
		assertTrue(CookieManager.getInstance().acceptCookie());

		// a secure page that is reloaded gets its cookie stored again
		String page = secureSite() + "/page";
		search(page);
		Browser.begin(Browser.page());
		Browser.finish(Browser.page(), "Secure");
		Browser.until(() -> CookieManager.getInstance().getCookie(page) != null);
		// After all cookies are wiped, the page action reloads the secure page, and the wait ends
		// only once tls=1 is stored again.
		CookieManager.getInstance().removeAllCookie();
		cy.findViewById(R.id.pageAction).performClick();
		Browser.until(() -> "tls=1".equals(CookieManager.getInstance().getCookie(page)));
		search(site + "/page");
		Browser.until(() -> cookie() != null);

		SettingsActivity settings = Browser.settings(cy);
		System.gc();
		// Turning the setting off clears the stored cookies and stops new ones from being
		// accepted.
		Browser.tap(settings, "saveCookieOrNot");
		assertNull(cookie());
		assertFalse(CookieManager.getInstance().acceptCookie());
	}
}
