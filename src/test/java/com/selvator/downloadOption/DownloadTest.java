/*
 * Runs real downloads against a local HTTP server whose reply depends on the path: 25 KB slices
 * for /big paths, a reply that breaks off, one that ignores Range, a named attachment and a fast 4
 * MB body. Each test starts a download through the page's DownloadListener and the dialog that
 * follows, then tracks it through DownIngConstants.listUrl and mapTask, the progress rows, the
 * finished records and the row views. Browser.until does the waiting, since the transfer runs off
 * the test thread. The ranges list records every Range request so resume offsets can be checked,
 * and the cut latch holds the broken reply open until the test or stop() releases it.
 */
package com.selvator.downloadOption;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.widget.TextView;

import com.selvator.cybrowser.Browser;
import com.selvator.cybrowser.CyActivity;
import com.selvator.cybrowser.R;
import com.selvator.downloadOption.donwloadDone.DownloadDoneActivity;
import com.selvator.downloadOption.downloadIng.DownIngConstants;
import com.selvator.downloadOption.downloadIng.DownloadIngActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Downloads and finished downloads. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	@Rule
	public TemporaryFolder sd = new TemporaryFolder();

	/**
	 * These 250 KB are filled with seeded random bytes in start() and served for /big paths, /cut
	 * and /whole.
	 */
	private final byte[] big = new byte[250 * 1024];
	private final byte[] small = "a small download".getBytes();
	/**
	 * These 4 MB of zeros are sent in one piece, with no trickle.
	 */
	private final byte[] large = new byte[4 << 20];
	/**
	 * Holds the first /cut reply open after 100000 bytes; once counted down, every later /cut
	 * request gets its whole remaining body.
	 */
	private final CountDownLatch cut = new CountDownLatch(1);
	/**
	 * Synchronized because the server handles requests on its own threads while the test reads the
	 * list.
	 */
	private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer server;
	private String site;
	private CyActivity cy;
	private File dir;

	@Before
	public void start() throws Exception {
		new Random(7).nextBytes(big);
		server = Browser.serve(exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = path.equals("/large") ? large
					: path.startsWith("/big") || path.equals("/cut") || path.equals("/whole") ? big : small;
			if (path.equals("/named")) {
				exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"named.txt\"");
			}
			String range = exchange.getRequestHeaders().getFirst("Range");
			int from = 0;
			if (range != null) {
				ranges.add(path + " " + range);
				// The header has the form bytes=N-: substring(6) skips the prefix and the last
				// character, the dash, is dropped, so bytes=100000- gives 100000.
				from = Integer.parseInt(range.substring(6, range.length() - 1));
			}
			if (path.equals("/whole")) {
				from = 0; // a server that ignores the range
			}
			byte[] rest = java.util.Arrays.copyOfRange(body, from, body.length);
			// The status is 200 for a request with no range and for /whole, and 206 when a range
			// was honoured.
			int status = range == null || path.equals("/whole") ? 200 : 206;
			if (path.equals("/cut") && cut.getCount() > 0) {
				// the first answer breaks off after 100000 bytes: the rest never comes
				exchange.sendResponseHeaders(status, rest.length);
				exchange.getResponseBody().write(rest, 0, 100000);
				exchange.getResponseBody().flush();
				try {
					// The declared length is never reached; the reply stays open until the latch
					// is released or 20 seconds pass, then closes.
					cut.await(20, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new java.io.IOException(e);
				}
				exchange.close();
			} else if (path.startsWith("/big")) {
				trickle(exchange, status, rest);
			} else {
				Browser.answer(exchange, status, rest);
			}
		});
		site = "http://" + Browser.address(server);
		cy = Browser.launch();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		dir = new File(sd.getRoot(), "Cydownload");
		// the download dir as the file manager sets it
		CyActivity.dbManager.setDownloadDir(dir.getPath());
	}

	@After
	public void stop() {
		// Releases any /cut reply still waiting, so its handler thread is not blocked when the
		// server stops.
		cut.countDown();
		server.stop(0);
	}

	/** A slow network: the body comes in 25 KB slices, 100 ms apart. */
	private static void trickle(HttpExchange exchange, int status, byte[] body) throws java.io.IOException {
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			// 256000 bytes make ten slices of 25600, about a second in all, which leaves time to
			// pause and read progress.
			for (int at = 0; at < body.length; at += 25600) {
				out.write(body, at, Math.min(25600, body.length - at));
				out.flush();
				Thread.sleep(100);
			}
		} catch (InterruptedException e) {
			throw new java.io.IOException(e);
		}
	}

	private DownloadListener listener() {
		return shadowOf(Browser.page()).getDownloadListener();
	}

	/**
	 * Starts a download as the page would and picks item 0, the direct download.
	 */
	private void download(String path, String disposition, long length) {
		listener().onDownloadStart(site + path, "UA", disposition, "application/octet-stream", length);
		Browser.choose(0);
	}

	/**
	 * Done means a finished record with that name and also an empty listUrl, so the task has left
	 * the running list as well.
	 */
	private void awaitDone(String name) {
		Browser.until(() -> CyActivity.dbManager.getDoneInfo().stream()
				.anyMatch(row -> name.equals(row.get("downloadDoneFileName"))));
		Browser.until(() -> DownIngConstants.listUrl.isEmpty());
	}

	private static View row(DownloadIngActivity screen, int index) {
		return ((ViewGroup) screen.findViewById(R.id.downloadIngLinearLayout)).getChildAt(index);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void directDownloadIsListedPausedResumedAndFinished() throws Exception {
		// The header name contains ../, but the file lands as big.bin directly in dir.
		listener().onDownloadStart(site + "/big", "UA", "attachment; filename=\"../big.bin\"", "x", big.length);
		assertArrayEquals(new CharSequence[] { "直接下载", "其他浏览器下载" }, shadowOf(Browser.dialog()).getItems());
		Browser.choose(0);
		assertEquals("进入下载", ShadowToast.getTextOfLatestToast());
		File file = new File(dir, "big.bin");
		// The file already has its full declared length as soon as the download starts.
		assertEquals(big.length, file.length());
		Browser.until(() -> !DownIngConstants.listUrl.isEmpty());
		Browser.menu(cy, 2);
		DownloadOptionActivity options = Browser.follow(cy, DownloadOptionActivity.class);
		DownloadIngActivity screen = Browser.tab(options, R.id.downloadOptionTabhost, "downloadIngSpec", DownloadIngActivity.class);
		// the screen comes back to the front while the download runs
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(screen);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(screen);
		View row = row(screen, 0);
		// Pausing waits until some bytes are stored, so the paused offset lies strictly between 0
		// and the full size.
		Browser.until(() -> CyActivity.dbManager.getDownloadedLength(site + "/big", "big.bin") > 0);
		row.findViewById(R.id.downloadIngPause).performClick();
		// Starting the same download while paused adds no second task: mapTask keeps one entry and
		// the row still shows Resume.
		download("/big", "attachment; filename=\"../big.bin\"", big.length);
		assertEquals(1, DownIngConstants.mapTask.size());
		assertEquals(View.VISIBLE, row.findViewById(R.id.downloadIngResume).getVisibility());
		// Two readings taken 1.5 seconds apart must match, which shows nothing is written while
		// paused.
		Browser.idle(1000);
		Thread.sleep(1200);
		int paused = CyActivity.dbManager.getDownloadedLength(site + "/big", "big.bin");
		Thread.sleep(1500);
		assertEquals(paused, CyActivity.dbManager.getDownloadedLength(site + "/big", "big.bin"));
		assertTrue(paused > 0 && paused < big.length);
		Browser.idle(1000);
		assertEquals("big.bin", text(row, R.id.downloadIngFileName));
		assertEquals("250KB", text(row, R.id.downloadIngSize));
		// The row shows an integer percent, downloaded*100/total; 128000 of 256000 bytes would
		// read 50%.
		assertEquals(paused * 100 / big.length + "%", text(row, R.id.downloadIngProgress));

		int toasts = ShadowToast.shownToastCount();
		row.findViewById(R.id.downloadIngResume).performClick();
		awaitDone("big.bin");
		assertArrayEquals(big, Files.readAllBytes(file.toPath()));
		assertEquals("250KB", CyActivity.dbManager.getDoneInfo().get(0).get("downloadDoneFileSize"));
		// A finished download loses its progress row, so the stored length reads 0, and its first
		// request asked from byte 0.
		assertEquals(0, CyActivity.dbManager.getDownloadedLength(site + "/big", "big.bin"));
		assertTrue(ranges.contains("/big bytes=0-"));
		Browser.idle(1000);
		assertEquals("100%", text(row, R.id.downloadIngProgress));
		// one row, one notice: the second resume built no hidden row that polls and reports too
		assertEquals(1, ((ViewGroup) screen.findViewById(R.id.downloadIngLinearLayout)).getChildCount());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("成功下载", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void namesComeFromTheHeaderOrTheUrlAndDeleteCancels() throws Exception {
		// With no disposition argument, the name comes from the server's Content-Disposition
		// header.
		download("/named", null, small.length);
		awaitDone("named.txt");
		assertArrayEquals(small, Files.readAllBytes(new File(dir, "named.txt").toPath()));
		download("/plain", null, small.length);
		// /plain carries no name anywhere, so the file gets a 13-digit .tmp name.
		Browser.until(() -> CyActivity.dbManager.getDoneInfo().size() == 2);
		String tmp = CyActivity.dbManager.getDoneInfo().get(1).get("downloadDoneFileName");
		assertTrue(tmp, tmp.matches("\\d{13}\\.tmp"));

		download("/big2", "attachment; filename=\"cancel.bin\"", big.length);
		Browser.until(() -> !DownIngConstants.listUrl.isEmpty());
		Browser.menu(cy, 2);
		DownloadIngActivity screen = Browser.tab(Browser.follow(cy, DownloadOptionActivity.class),
				R.id.downloadOptionTabhost, "downloadIngSpec", DownloadIngActivity.class);
		// Delete on a running row clears listUrl and mapTask at once; 1.5 seconds later no
		// finished record or progress row has appeared.
		row(screen, 0).findViewById(R.id.downloadIngDelete).performClick();
		assertTrue(DownIngConstants.listUrl.isEmpty());
		assertTrue(DownIngConstants.mapTask.isEmpty());
		Thread.sleep(1500);
		assertEquals(2, CyActivity.dbManager.getDoneInfo().size());
		assertEquals(0, CyActivity.dbManager.getDownloadedLength(site + "/big2", "cancel.bin"));

		// a paused download that is deleted ends, so the next one (tasks run one after another) completes
		download("/big3", "attachment; filename=\"paused.bin\"", big.length);
		Browser.until(() -> !DownIngConstants.listUrl.isEmpty());
		Browser.menu(cy, 2);
		screen = Browser.tab(Browser.follow(cy, DownloadOptionActivity.class), R.id.downloadOptionTabhost,
				"downloadIngSpec", DownloadIngActivity.class);
		View paused = row(screen, 0);
		assertEquals("paused.bin", text(paused, R.id.downloadIngFileName));
		Browser.until(() -> CyActivity.dbManager.getDownloadedLength(site + "/big3", "paused.bin") > 0);
		paused.findViewById(R.id.downloadIngPause).performClick();
		Thread.sleep(1200); // the task is now waiting in its pause loop
		paused.findViewById(R.id.downloadIngDelete).performClick();
		download("/after", "attachment; filename=\"after.txt\"", small.length);
		// This completes only if the deleted paused task no longer holds the queue.
		awaitDone("after.txt");
		assertArrayEquals(small, Files.readAllBytes(new File(dir, "after.txt").toPath()));

		// nothing holds a download back: 4 MB from a fast server are in long before the wait ends
		download("/large", "attachment; filename=\"large.bin\"", large.length);
		awaitDone("large.bin");
		assertArrayEquals(large, Files.readAllBytes(new File(dir, "large.bin").toPath()));
	}

	@Test
	public void badNamesZeroLengthUnmountedCardAndOtherBrowser() {
		// A name of .. is refused with the error toast, and so is a declared length of 0, which
		// also leaves no file.
		download("/small", "attachment; filename=\"..\"", small.length);
		assertEquals("文件出错！", ShadowToast.getTextOfLatestToast());
		download("/small", "attachment; filename=\"s.txt\"", 0);
		assertEquals("文件出错！", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(dir, "s.txt").exists());
		// With the card removed, the download is refused before any task is created.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		download("/small", "attachment; filename=\"s.txt\"", small.length);
		assertEquals("SD卡拔出!", ShadowToast.getTextOfLatestToast());
		assertTrue(DownIngConstants.mapTask.isEmpty());

		// Item 1 hands the url to another app as an ACTION_VIEW intent.
		listener().onDownloadStart(site + "/small", "UA", null, "text/plain", small.length);
		Browser.choose(1);
		Intent view = shadowOf(cy).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(site + "/small", view.getDataString());
	}

	@Test
	public void anInterruptedDownloadResumesFromItsStoredOffset() throws Exception {
		// This is an interrupted download: 100000 bytes on disk and a progress row that records
		// them.
		dir.mkdirs();
		File file = new File(dir, "big.bin");
		Files.write(file.toPath(), java.util.Arrays.copyOf(big, 100000));
		CyActivity.dbManager.saveDownloading(site + "/big", "big.bin", 100000, big.length);
		download("/big", "attachment; filename=\"big.bin\"", big.length);
		awaitDone("big.bin");
		// There was exactly one ranged request, and it started at the stored offset.
		assertEquals(Collections.singletonList("/big bytes=100000-"), ranges);
		assertArrayEquals(big, Files.readAllBytes(file.toPath()));

		// a server that ignores the range sends the whole file, which is then written from its start
		File whole = new File(dir, "whole.bin");
		Files.write(whole.toPath(), java.util.Arrays.copyOf(big, 100000));
		CyActivity.dbManager.saveDownloading(site + "/whole", "whole.bin", 100000, big.length);
		download("/whole", "attachment; filename=\"whole.bin\"", big.length);
		awaitDone("whole.bin");
		assertArrayEquals(big, Files.readAllBytes(whole.toPath()));

		// a download that breaks off keeps what it stored, and the next attempt goes on from there
		download("/cut", "attachment; filename=\"cut.bin\"", big.length);
		// The broken reply ends the task, leaving its stored length at exactly the 100000 bytes
		// that arrived.
		Browser.until(() -> DownIngConstants.listUrl.isEmpty()
				&& CyActivity.dbManager.getDownloadedLength(site + "/cut", "cut.bin") == 100000);
		// Releasing the latch lets the next /cut request get its full remaining body from offset
		// 100000.
		cut.countDown();
		download("/cut", "attachment; filename=\"cut.bin\"", big.length);
		awaitDone("cut.bin");
		assertEquals("/cut bytes=100000-", ranges.get(ranges.size() - 1));
		assertArrayEquals(big, Files.readAllBytes(new File(dir, "cut.bin").toPath()));
	}

	@Test
	public void finishedDownloadsAreListedAndTheirRecordsManaged() {
		// Two records are inserted directly, and the list shows them in insertion order with each
		// field in its own view.
		CyActivity.dbManager.saveDoneInfo("a.txt", "16B", "2026-01-01 10:00:00", dir + "/a.txt", site + "/small");
		CyActivity.dbManager.saveDoneInfo("b.txt", "16B", "2026-01-01 10:00:01", dir + "/b.txt", site + "/small");
		Browser.menu(cy, 2);
		DownloadDoneActivity done = Browser.tab(Browser.follow(cy, DownloadOptionActivity.class),
				R.id.downloadOptionTabhost, "downloadDoneSpec", DownloadDoneActivity.class);
		android.widget.ListView list = (android.widget.ListView) done.findViewById(R.id.downloadList);
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("a.txt", text(first, R.id.downloadDoneFileName));
		assertEquals("16B", text(first, R.id.downloadDoneFileSize));
		assertEquals("2026-01-01 10:00:00", text(first, R.id.downloadDoneFileFinishTime));
		assertEquals(dir + "/a.txt", text(first, R.id.downloadDoneFilePath));
		assertEquals(site + "/small", text(first, R.id.downloadDoneFileUrl));

		// Long-press items: 0 shows the retry notice, 1 shows the file path, 2 deletes that
		// record, and 3 clears them all, after which the content is a single text view.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		Browser.choose(0);
		assertEquals("正在尝试重新下载,期间有可能卡顿，给您带来的不便请谅解",
				shadowOf(Browser.dialog()).getMessage().toString());
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		Browser.choose(1);
		assertEquals(dir + "/b.txt", shadowOf(Browser.dialog()).getMessage().toString());
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		Browser.choose(2);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("b.txt", CyActivity.dbManager.getDoneInfo().get(0).get("downloadDoneFileName"));
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		Browser.choose(3);
		ViewGroup content = (ViewGroup) done.findViewById(android.R.id.content);
		assertEquals("暂无记录", ((TextView) content.getChildAt(0)).getText().toString());
	}
}
