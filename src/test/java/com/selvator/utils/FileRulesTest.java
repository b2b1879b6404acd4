/*
 * Plain JUnit tests, without Robolectric, of the file rules used by downloads and the file
 * manager: choosing a download name in CommonUtils.getFileName, size text and folder size in
 * FileOption, MIME type by extension, and FileComparator's order. For names that come from a URL,
 * a local HttpServer started through Browser.serve supplies or leaves out the Content-Disposition
 * header.
 */
package com.selvator.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selvator.cybrowser.Browser;
import com.selvator.downloadOption.fileExplorer.FileComparator;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** The file rules that downloads and the file manager rest on. */
public class FileRulesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fileNameComesFromTheHeaderThenTheUrlsAnswerThenTheClock() throws Exception {
		// The quoted filename is taken and any path before it is dropped, for both \ and /; a bare
		// "." or ".." gives an empty name.
		assertEquals("report.pdf", CommonUtils.getFileName("attachment; filename=\"report.pdf\"", null));
		assertEquals("a.txt", CommonUtils.getFileName("attachment; filename=\"..\\dir/a.txt\"", null));
		assertEquals("", CommonUtils.getFileName("attachment; filename=\"..\"", null));
		assertEquals("", CommonUtils.getFileName("attachment; filename=\".\"", null));
		// Only /named gets the header; every path answers 200 with one byte.
		HttpServer server = Browser.serve(exchange -> {
			if (exchange.getRequestURI().getPath().equals("/named")) {
				exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"../up.zip\"");
			}
			Browser.answer(exchange, 200, new byte[] { 1 });
		});
		try {
			String site = "http://" + Browser.address(server);
			assertEquals("up.zip", CommonUtils.getFileName(null, site + "/named"));
			// Without a header the name is 13 digits of clock millis plus .tmp.
			assertTrue(CommonUtils.getFileName(null, site + "/plain").matches("\\d{13}\\.tmp"));
		} finally {
			server.stop(0);
		}
		// An address the test serves nothing on still gets the clock name.
		assertTrue(CommonUtils.getFileName(null, "http://127.0.0.1:9/x").matches("\\d{13}\\.tmp"));
	}

	@Test
	public void sizesCarryTheirUnit() {
		// Values are divided down by 1024 while a larger unit fits: 1536 gives 1.5KB, and MB is
		// the largest unit, so 2 GiB reads 2048MB.
		assertEquals("512B", FileOption.getSizeWithUnit(512));
		assertEquals("1KB", FileOption.getSizeWithUnit(1024));
		assertEquals("1.5KB", FileOption.getSizeWithUnit(1536));
		assertEquals("2.5MB", FileOption.getSizeWithUnit(2.5 * 1024 * 1024));
		assertEquals("2048MB", FileOption.getSizeWithUnit(2.0 * 1024 * 1024 * 1024));
	}

	@Test
	public void mimeTypesFollowTheExtension() {
		assertEquals("application/pdf", CommonUtils.getMIMEType("a.PDF"));
		assertEquals("text/plain", CommonUtils.getMIMEType("a.doc"));
		assertEquals("audio/*", CommonUtils.getMIMEType("a.b.ogg"));
		assertEquals("video/*", CommonUtils.getMIMEType("a.mp4"));
		assertEquals("image/*", CommonUtils.getMIMEType("a.jpeg"));
		assertEquals("application/vnd.android.package-archive", CommonUtils.getMIMEType("a.apk"));
		assertEquals("*/*", CommonUtils.getMIMEType("a.zip"));
		assertEquals("*/*", CommonUtils.getMIMEType("README"));
	}

	@Test
	public void foldersComeFirstThenNamesCaseSensitive() throws Exception {
		File[] files = { tmp.newFile("b.txt"), tmp.newFolder("z"), tmp.newFile("B.txt"), tmp.newFolder("a") };
		Arrays.sort(files, new FileComparator());
		List<String> names = Arrays.asList(files[0].getName(), files[1].getName(), files[2].getName(),
				files[3].getName());
		// Folders come before files; names compare case-sensitively, so "B.txt" sorts before
		// "b.txt" because 'B' (66) is below 'b' (98).
		assertEquals(Arrays.asList("a", "z", "B.txt", "b.txt"), names);
	}

	@Test
	public void folderSizeAddsItsFiles() throws Exception {
		File dir = tmp.newFolder("d");
		new File(dir, "sub").mkdir();
		java.nio.file.Files.write(new File(dir, "one").toPath(), new byte[300]);
		java.nio.file.Files.write(new File(dir, "sub/two").toPath(), new byte[200]);
		// Files in subfolders are counted, giving 300 + 200 = 500, and a missing folder counts as
		// 0.
		assertEquals(500.0, FileOption.getDirSize(dir), 0);
		assertEquals(0.0, FileOption.getDirSize(new File(dir, "missing")), 0);
	}
}
