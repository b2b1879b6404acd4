/*
 * Drives the file manager tab against the real /mnt/sdcard path on the host, the root the code
 * browses from. open() builds a uniquely named tree there, with two folders, a nested file, a text
 * file and a PNG, then opens the file explorer tab. close() deletes the tree, and deletes
 * /mnt/sdcard too when this test created it. The helpers read row names from each adapter item's
 * info key, so taps and long-presses go by name instead of position.
 */
package com.selvator.downloadOption.fileExplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selvator.cybrowser.Browser;
import com.selvator.cybrowser.CyActivity;
import com.selvator.cybrowser.R;
import com.selvator.downloadOption.DownloadOptionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** The file manager on the code's SD root, /mnt/sdcard. */
@RunWith(RobolectricTestRunner.class)
public class FileListTest {

	private static final File SD = new File("/mnt/sdcard");
	/**
	 * True only when /mnt/sdcard was missing before the test, so close() removes nothing it did
	 * not make.
	 */
	private boolean madeSd;
	private File top;
	private FileListActivity files;

	private static void write(File file, String text) throws IOException {
		try (FileWriter out = new FileWriter(file)) {
			out.write(text);
		}
	}

	/**
	 * Deletes depth first, since File.delete fails on a folder that is not empty; listFiles
	 * returns null for plain files.
	 */
	private static void remove(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				remove(child);
			}
		}
		file.delete();
	}

	@Before
	public void open() throws IOException {
		madeSd = !SD.exists();
		// nanoTime gives each run its own folder, so nothing already under /mnt/sdcard is touched.
		top = new File(SD, "cytest" + System.nanoTime());
		new File(top, "b-folder/inner").mkdirs();
		new File(top, "A-folder").mkdirs();
		write(new File(top, "z.txt"), "hello");
		write(new File(top, "c.png"), "png");
		write(new File(top, "b-folder/inner/x"), "x");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CyActivity cy = Browser.launch();
		Browser.menu(cy, 2);
		files = Browser.tab(Browser.follow(cy, DownloadOptionActivity.class), R.id.downloadOptionTabhost,
				"fileExplorerSpec", FileListActivity.class);
	}

	@After
	public void close() {
		remove(top);
		if (madeSd) {
			remove(SD);
		}
	}

	private ListView list() {
		return (ListView) files.findViewById(R.id.ex_listview);
	}

	private String dir() {
		return ((TextView) files.findViewById(R.id.currentDir)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	private List<String> names() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list().getAdapter().getCount(); i++) {
			names.add((String) ((Map<String, Object>) list().getAdapter().getItem(i)).get("info"));
		}
		return names;
	}

	private void tap(String name) {
		// indexOf gives -1 for a missing name, so callers pass only names that are listed.
		int position = names().indexOf(name);
		list().performItemClick(null, position, position);
	}

	private void longPress(String name, int which) {
		int position = names().indexOf(name);
		list().getOnItemLongClickListener().onItemLongClick(list(), null, position, position);
		Browser.choose(which);
	}

	private void answer(String text) {
		((EditText) shadowOf(Browser.dialog()).getView()).setText(text);
		Browser.press(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void browsesOpensAndGoesBackToTheSdRoot() {
		assertEquals("/mnt/sdcard", dir());
		assertTrue(names().contains(top.getName()));
		tap(top.getName());
		assertEquals(top.getPath(), dir());
		// Folders come first and then files, each group sorted by name.
		assertEquals(java.util.Arrays.asList("A-folder", "b-folder", "c.png", "z.txt"), names());
		View row = list().getAdapter().getView(0, null, list());
		assertEquals("A-folder", ((TextView) row.findViewById(R.id.fileitemInfo)).getText().toString());
		assertEquals(R.drawable.file_folder,
				shadowOf(row.findViewById(R.id.fileitemImg).getBackground()).getCreatedFromResId());

		tap("c.png");
		Intent view = shadowOf(files).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("file://" + top + "/c.png", view.getDataString());
		assertEquals("image/*", view.getType());
		// From here an intent needs a matching activity, so opening the .txt finds none and shows
		// the toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tap("z.txt");
		assertEquals("没有可用程序可以打开本文件", ShadowToast.getTextOfLatestToast());

		tap("b-folder");
		tap("inner");
		assertEquals(java.util.Arrays.asList("x"), names());
		// Back climbs one level per click; at /mnt/sdcard it stays put and shows a toast instead.
		files.findViewById(R.id.back).performClick();
		files.findViewById(R.id.back).performClick();
		assertEquals(top.getPath(), dir());
		files.findViewById(R.id.back).performClick();
		assertEquals("/mnt/sdcard", dir());
		files.findViewById(R.id.back).performClick();
		assertEquals("/mnt/sdcard", dir());
		assertEquals("已到达顶层", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void makesRenamesDescribesDeletesAndSetsTheDownloadDir() {
		tap(top.getName());
		files.findViewById(R.id.mkdir).performClick();
		answer("new");
		// The folder is made on disk and listed without reopening.
		assertTrue(new File(top, "new").isDirectory());
		assertTrue(names().contains("new"));
		longPress("new", 0);
		answer("renamed");
		assertFalse(new File(top, "new").exists());
		assertTrue(new File(top, "renamed").isDirectory());
		// The renamed folder sorts among the folders, ahead of the files.
		assertEquals(java.util.Arrays.asList("A-folder", "b-folder", "renamed", "c.png", "z.txt"), names());

		longPress("z.txt", 2);
		View details = shadowOf(Browser.dialog()).getView();
		assertEquals("z.txt", ((TextView) details.findViewById(R.id.fileName)).getText().toString());
		assertEquals(top + "/z.txt", ((TextView) details.findViewById(R.id.filePosition)).getText().toString());
		// The size of "hello" shows as 5B, and the time as the yyyy-MM-dd of lastModified.
		assertEquals("5B", ((TextView) details.findViewById(R.id.fileSize)).getText().toString());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(new File(top, "z.txt").lastModified())),
				((TextView) details.findViewById(R.id.fileTime)).getText().toString());

		// Item 1 deletes a folder even when it still has contents.
		longPress("b-folder", 1);
		assertFalse(new File(top, "b-folder").exists());
		assertFalse(names().contains("b-folder"));
		// a folder that another app removed while the list still shows it
		new File(top, "A-folder").delete();
		longPress("A-folder", 1);
		assertFalse(names().contains("A-folder"));

		// A click stores the current folder as the download folder; a long-click reports it in a
		// toast and returns true.
		files.findViewById(R.id.setAsDefaultDir).performClick();
		assertEquals(top.getPath(), CyActivity.dbManager.getDownloadDir());
		assertTrue(files.findViewById(R.id.setAsDefaultDir).performLongClick());
		assertEquals("文件保存目录是: " + top, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void showsTheUnmountedViewWhileTheCardIsOut() {
		tap(top.getName());
		ViewGroup content = (ViewGroup) files.findViewById(android.R.id.content);
		// An unmount broadcast replaces the content with a message view; a mount broadcast brings
		// back the list at /mnt/sdcard, not the folder that was open.
		files.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///mnt/sdcard")));
		Browser.idle(0);
		assertEquals("SD卡未挂载", ((TextView) content.getChildAt(0)).getText().toString());
		files.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///mnt/sdcard")));
		Browser.idle(0);
		assertEquals(list(), content.getChildAt(0).findViewById(R.id.ex_listview));
		assertEquals("/mnt/sdcard", dir());
	}
}
