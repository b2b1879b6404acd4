/*
 * Lets the user browse external storage from a fixed root, open files in other apps, create
 * folders, rename, delete and inspect entries, and store the current folder as the download
 * directory. getData builds each listing into mData, where a row's position indexes a map holding
 * its name under "info" and an icon id under "img", and updateAdapter pushes it to the ListView.
 * The current folder lives in both currentDir and currentDirTv's text, and most actions rebuild
 * paths from the text. A receiver registered in onCreate and unregistered in onDestroy swaps the
 * list view for a no-card view as storage is mounted or removed.
 */
package com.selvator.downloadOption.fileExplorer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvator.cybrowser.CyActivity;
import com.selvator.cybrowser.ExitApplication;
import com.selvator.cybrowser.R;
import com.selvator.utils.CommonUtils;
import com.selvator.utils.FileOption;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The file explorer of this APP
 * 
 */

@SuppressLint("SimpleDateFormat")
public class FileListActivity extends Activity implements View.OnClickListener {

	/**
	 * Rows of the current listing; replaced on every refresh, so any index taken from a click is
	 * only valid until the next getData call.
	 */
	private List<Map<String, Object>> mData;
	/**
	 * Scroll snapshots appended by savePosition, each a one-entry map from a folder's last path
	 * segment to {first visible position, top pixel offset}; back() searches it newest first.
	 */
	private List<Map<String, Integer[]>> positions = new ArrayList<Map<String, Integer[]>>();

	private String currentDir = null;

	private ListView exListview = null;

	private TextView currentDirTv = null;
	private ImageButton mkdir = null;
	private ImageButton setAsDefaultDir = null;
	private ImageButton back = null;

	private String downloadDir = "";

	private FileAdapter fileAdapter = null;

	private View fileList = null;
	private View sdUnmounted = null;

	/**
	 * Root of browsing; back() refuses to climb above it because its parent is "/mnt".
	 */
	private String SD = "/mnt/sdcard";

	private SDStateReceiver sdStateReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ExitApplication.getInstance().addActivity(this);
		LayoutInflater inflater = this.getLayoutInflater();

		// fileList view
		fileList = inflater.inflate(R.layout.file_list, null);
		// Must run before setListeners, which attaches listeners to the views found here.
		findViews();
		setListeners();

		// sdUnmounted view
		sdUnmounted = inflater.inflate(R.layout.sd_unmounted, null);

		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			setContentView(fileList);

			currentDir = SD;
			currentDirTv.setText(currentDir);
			mData = getData(currentDir);

			updateAdapter(mData);
		} else {
			setContentView(sdUnmounted);
		}

		// Registered whether or not the card is mounted now, so a later mount still brings up the
		// list.
		sdStateReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(sdStateReceiver);
	}

	private void findViews() {
		exListview = (ListView) fileList.findViewById(R.id.ex_listview);

		currentDirTv = (TextView) fileList.findViewById(R.id.currentDir);
		mkdir = (ImageButton) fileList.findViewById(R.id.mkdir);
		setAsDefaultDir = (ImageButton) fileList
				.findViewById(R.id.setAsDefaultDir);
		back = (ImageButton) fileList.findViewById(R.id.back);
	}

	private void setListeners() {
		mkdir.setOnClickListener(this);
		setAsDefaultDir.setOnClickListener(this);
		setAsDefaultDir.setOnLongClickListener(new MyOnLongClickListener());
		back.setOnClickListener(this);

		exListview.setOnScrollListener(new MyOnScrollListener());
		exListview.setOnItemClickListener(new MyOnItemClickListener());
		exListview.setOnItemLongClickListener(new MyOnItemLongClickListener());
	}

	/**
	 * retrieve all files information
	 */
	private List<Map<String, Object>> getData(String mDir) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		File f = new File(mDir);
		File[] files = f.listFiles();
		// unreadable or missing directory
		if (files == null) {
			return list;
		}

		// Arrays.asList is backed by the array, so sorting it reorders files in place; the order
		// comes from FileComparator.
		List<File> fileList = Arrays.asList(files);
		FileComparator fc = new FileComparator();
		Collections.sort(fileList, fc);
		File[] sortedFiles = fileList.toArray(new File[fileList.size()]);

		if (sortedFiles != null) {
			for (int i = 0; i < sortedFiles.length; i++) {
				Map<String, Object> map = new HashMap<String, Object>();

				// Keeps only the last path segment as the display name, e.g. "/mnt/sdcard/Music"
				// gives "Music".
				String[] Paths = sortedFiles[i].getPath().split("/");
				String relativePath = Paths[Paths.length - 1];
				map.put("info", relativePath);

				// The icon id doubles as the folder flag: onItemClick treats a row as a folder
				// only when "img" equals file_folder.
				if (sortedFiles[i].isDirectory()) {
					map.put("img", R.drawable.file_folder);
				} else {
					map.put("img", R.drawable.file_doc);
				}
				list.add(map);
			}
			return list;
		} else {
			return list;
		}
	}

	private class MyOnItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String subDir = (String) mData.get(position).get("info");
			// Paths are built by plain concatenation, e.g. currentDir "/mnt/sdcard" and row
			// "Music" give "/mnt/sdcard/Music".
			String subPath = currentDir + "/" + subDir;

			if ((Integer) mData.get(position).get("img") == R.drawable.file_folder) {
				// Descending keeps currentDir and the label in step, and the new listing replaces
				// mData before the adapter sees it.
				currentDir = subPath;
				currentDirTv.setText(currentDir);
				mData = getData(currentDir);

				updateAdapter(mData);
			} else {
				String type = CommonUtils.getMIMEType(subDir);

				try {
					// The MIME type is guessed from the file name; startActivity throws
					// ActivityNotFoundException when no app handles the intent, which the catch
					// turns into a toast.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri mUri = Uri.parse("file://" + subPath);
					intent.setDataAndType(mUri, type);
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(FileListActivity.this, "没有可用程序可以打开本文件",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private class MyOnItemLongClickListener implements OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// Captured for the dialog callbacks, which run later; mData must not be refreshed
			// between the long press and the choice or the index points at another row.
			final int itemPosition = position;

			String[] array = { "重命名", "删除", "详情" };
			Dialog alertDialog = new AlertDialog.Builder(FileListActivity.this)
					.setItems(array, new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which is the index into array: 0 renames, 1 deletes, 2 shows
							// details.
							if (which == 0) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										FileListActivity.this);
								builder.setTitle("重命名");
								final EditText et = new EditText(
										FileListActivity.this);
								et.setSingleLine();
								et.setText((String) mData.get(itemPosition).get(
										"info"));
								builder.setView(et);
								builder.setPositiveButton(android.R.string.ok,
										new OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The EditText is pre-filled with the old name, so
												// pressing OK unchanged renames the entry to itself.
												rename(itemPosition, et);
											}

										});
								builder.setNeutralButton(
										android.R.string.cancel,
										new OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										});
								builder.create().show();
							} else if (which == 1) {
								deleteFile(itemPosition);
							} else if (which == 2) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										FileListActivity.this);
								builder.setTitle("详情");

								LayoutInflater inflater = FileListActivity.this
										.getLayoutInflater();
								View detailsView = inflater.inflate(
										R.layout.details, null);
								TextView fileName = (TextView) detailsView
										.findViewById(R.id.fileName);
								TextView filePosition = (TextView) detailsView
										.findViewById(R.id.filePosition);
								TextView fileSize = (TextView) detailsView
										.findViewById(R.id.fileSize);
								TextView fileTime = (TextView) detailsView
										.findViewById(R.id.fileTime);

								String curPath = currentDirTv.getText()
										.toString();
								Map<String, Object> item = mData
										.get(itemPosition);
								String name = (String) item.get("info");
								fileName.setText(name);

								String position = curPath + "/" + name;
								filePosition.setText(position);

								File positionFile = new File(position);
								// Size comes from FileOption.getDirSize, so folders show an
								// aggregate figure; the same call is used for plain files.
								String sizeWithUnit = FileOption
										.getSizeWithUnit(FileOption
												.getDirSize(positionFile));
								fileSize.setText(sizeWithUnit);

								String time = FileOption
										.getFileLastModifiedTime(positionFile);
								fileTime.setText(time);

								builder.setView(detailsView);
								builder.setPositiveButton(android.R.string.ok,
										new OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										});
								builder.create().show();
							}
						}
					}).create();
			alertDialog.show();
			// Returning true consumes the long press so onItemClick does not fire as well.
			return true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mkdir:
			AlertDialog.Builder builder = new AlertDialog.Builder(
					FileListActivity.this);
			builder.setTitle("添加文件夹");
			final EditText et = new EditText(FileListActivity.this);
			et.setSingleLine();
			et.setHint("文件夹名字");
			builder.setView(et);
			builder.setPositiveButton(android.R.string.ok,
					new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							makeDir(et);
						}
					});
			builder.setNeutralButton(android.R.string.cancel,
					new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.create().show();
			break;
		case R.id.setAsDefaultDir:
			// The label's text, not currentDir, is what gets stored through CyActivity.dbManager.
			this.downloadDir = currentDirTv.getText().toString();
			CyActivity.dbManager.setDownloadDir(downloadDir);

			Toast.makeText(FileListActivity.this, "成功将当前目录设置为文件保存目录",
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.back:
			back();
			break;
		default:
			break;
		}

	}

	private class MyOnLongClickListener implements OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			// Reads the value back from dbManager rather than the downloadDir field, so it
			// reflects what was stored before this screen opened too.
			String downloadDirFromDB = CyActivity.dbManager.getDownloadDir();
			Toast.makeText(FileListActivity.this,
					"文件保存目录是: " + downloadDirFromDB, Toast.LENGTH_SHORT)
					.show();
			return true;
		}

	}

	private class MyOnScrollListener implements OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Saving only when scrolling stops records one snapshot per fling; every save appends,
			// so positions keeps growing while the activity lives.
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				savePosition();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	}

	/**
	 * delete the selected file and file will be deleted totally.
	 * 
	 * @param file
	 */
	public void delete(File file) {
		// A non-empty folder's children are removed first, because File.delete only removes empty
		// directories. Return values are ignored, so a failed delete just leaves the entry listed
		// after the refresh. A folder that cannot be listed (list() gives null) is only tried with
		// File.delete.
		if (file.isFile() || file.list() == null || file.list().length == 0) {
			file.delete();
		} else {
			File files[] = file.listFiles();
			for (File f : files) {
				delete(f);
			}

			file.delete();
		}
	}

	/**
	 * make directory under current dir
	 */
	public void makeDir(EditText et) {
		// The new folder's name is taken as typed; mkdir's result is ignored.
		String curPath = currentDirTv.getText().toString();

		File file = new File(curPath + "/" + et.getText().toString());
		file.mkdir();

		// select the newly created dir in the list
		mData = getData(curPath);
		// Defaults to the top row when the new name is not found in the refreshed listing.
		int newPosition = 0;
		for (int i = 0; i < mData.size(); i++) {
			String info = (String) mData.get(i).get("info");
			if (et.getText().toString().equals(info)) {
				newPosition = i;
				break;
			}
		}

		updateAdapter(mData);
		exListview.setSelection(newPosition);
	}

	/**
	 * back button invoking method
	 */
	public void back() {
		String curPath = currentDirTv.getText().toString();

		// Strips the last segment and its slash: "/mnt/sdcard/Download" has length 20 and
		// "Download" length 8, so substring(0, 11) gives "/mnt/sdcard".
		String[] Paths = curPath.split("/");
		String relativePath = Paths[Paths.length - 1];
		int allCount = curPath.length();
		int count = relativePath.length();

		currentDir = curPath.substring(0, allCount - count - 1);
		// From "/mnt/sdcard" the same arithmetic yields "/mnt", so currentDir is put back and only
		// a toast is shown.
		if (!"/mnt".equals(currentDir)) {
			currentDirTv.setText(currentDir);
			mData = getData(currentDir);
			updateAdapter(mData);
		} else {
			currentDir = curPath;
			Toast.makeText(FileListActivity.this, "已到达顶层",
					Toast.LENGTH_SHORT).show();
		}

		try {
			String[] previousPaths = currentDir.split("/");
			// Indexes the old path's segments by the parent's depth, which picks the parent
			// folder's name, e.g. "sdcard" for "/mnt/sdcard/Download".
			String previousRelativePath = Paths[previousPaths.length - 1];

			Map<String, Integer[]> map = null;
			// Newest-first search so the latest snapshot for that folder name wins; names are not
			// full paths, so two folders with the same name share snapshots.
			for (int i = positions.size() - 1; i >= 0; i--) {
				map = positions.get(i);
				if (map.get(previousRelativePath) != null) {
					break;
				}
			}
			// If nothing matched, map is the oldest entry or null and this throws, so the catch
			// leaves the list where the refresh put it.
			Integer[] positionResult = map.get(previousRelativePath);

			int scrollPos = positionResult[0];
			int scrollTop = positionResult[1];
			exListview.setSelectionFromTop(scrollPos, scrollTop);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("SimpleDateFormat")
	public void deleteFile(int position) {
		int scrollTop = 0;
		// Scroll state is read before the refresh so the list can be put back at the same spot
		// after the row disappears.
		int scrollPos = exListview.getFirstVisiblePosition();
		if (mData != null) {
			View v = exListview.getChildAt(0);
			// The first child's top is its pixel offset within the list, negative when partly
			// scrolled off; no child gives 0.
			scrollTop = (v == null) ? 0 : v.getTop();
		}

		String curPath = currentDirTv.getText().toString();
		String path = (String) mData.get(position).get("info");
		String realPath = curPath + "/" + path;

		File realPathFile = new File(realPath);
		delete(realPathFile);

		mData = getData(curPath);
		updateAdapter(mData);
		
		exListview.setSelectionFromTop(scrollPos, scrollTop);
	}

	public void rename(int position, EditText et) {
		String curPath = currentDirTv.getText().toString();
		String path = (String) mData.get(position).get("info");
		String fromPath = curPath + "/" + path;

		File fromFile = new File(fromPath);

		String toPath = curPath + "/" + et.getText().toString();
		File toFile = new File(toPath);
		// renameTo's result is ignored; on failure the listing shows the old name and the
		// selection falls back to row 0.
		fromFile.renameTo(toFile);

		// select the renamed entry in the list
		mData = getData(curPath);
		int newPosition = 0;
		for (int i = 0; i < mData.size(); i++) {
			String info = (String) mData.get(i).get("info");
			if (et.getText().toString().equals(info)) {
				newPosition = i;
				break;
			}
		}
		updateAdapter(mData);
		exListview.setSelection(newPosition);
	}

	public void savePosition() {
		int scrollTop = 0;
		int scrollPos = exListview.getFirstVisiblePosition();
		if (mData != null) {
			View v = exListview.getChildAt(0);
			scrollTop = (v == null) ? 0 : v.getTop();
		}

		Map<String, Integer[]> map = new HashMap<String, Integer[]>();

		// Keyed by the last segment of the shown path, the same key back() looks up for a parent
		// folder.
		String[] Paths = currentDirTv.getText().toString().split("/");
		String relativePath = Paths[Paths.length - 1];
		map.put(relativePath, new Integer[] { scrollPos, scrollTop });
		System.out.println("pos==>" + scrollPos + "  top==>" + scrollTop);
		positions.add(map);
	}

	public void updateAdapter(List<Map<String, Object>> mData) {
		// The adapter is created once; later calls swap its data and notify, keeping the same
		// adapter on the ListView.
		if (this.fileAdapter == null) {
			this.fileAdapter = new FileAdapter(this, mData);
			exListview.setAdapter(fileAdapter);
		} else {
			this.fileAdapter.setmData(mData);
			this.fileAdapter.notifyDataSetChanged();
		}
	}

	public void sdStateReceiver() {
		sdStateReceiver = new SDStateReceiver();

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media broadcasts carry a file: URI for the mount point, so the filter matches them only
		// with this data scheme.
		filter.addDataScheme("file");
		registerReceiver(sdStateReceiver, filter);
	}

	private class SDStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();

				// A mount resets browsing to the root; the only other registered action is
				// unmount, which shows the no-card view.
				if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
					setContentView(fileList);

					currentDir = SD;
					currentDirTv.setText(currentDir);
					mData = getData(currentDir);

					updateAdapter(mData);
				} else {
					setContentView(sdUnmounted);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
