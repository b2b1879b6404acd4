/*
 * Shows the stored bookmarks in a list and acts on taps in one of two modes, chosen by the
 * "fromAddItem" intent extra. When the extra equals "intentFromAddItemActivity", a tap copies the
 * bookmark's title and URL into AddItemActivity's static text fields. Otherwise a tap returns the
 * URL to the caller and closes, and a long press opens a four-item menu. updateAdapter reloads
 * bookmarkList from CyActivity.dbManager after every change, so the positions the listeners
 * receive index the same list the adapter shows.
 */
package com.selvator.bookmark;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selvator.cybrowser.CyActivity;
import com.selvator.cybrowser.ExitApplication;
import com.selvator.cybrowser.R;
import com.selvator.db.PageItem;
import com.selvator.firstPage.AddItemActivity;
import com.selvator.utils.CommonUtils;

import java.util.List;

public class BookmarkActivity extends Activity {

	private ListView bookmarkListView = null;
	private BookmarkAdapter bookmarkAdapter = null;
	/**
	 * Latest query result, replaced on each updateAdapter call; the listeners read items from it
	 * by position.
	 */
	private List<PageItem> bookmarkList = null;
	private TextView bookmarkEmpty = null;

	private Intent fromAddItemActivity = null;
	/**
	 * Null when the extra is absent, which selects the normal mode because each comparison calls
	 * equals on the literal.
	 */
	private String from = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Registering here lets ExitApplication.exit finish this activity with the others.
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.history_bookmark_list);

		// If the window has no title view, the lookup or cast throws and the default title bar
		// stays.
		try {
			View bv = findViewById(android.R.id.title);
			((View) bv.getParent()).setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.titlebar_background));
		} catch (Exception e) {
			// Do Nothing
		}
		fromAddItemActivity = this.getIntent();
		from = fromAddItemActivity.getStringExtra("fromAddItem");
		// Both views must be found before updateAdapter, which sets the empty label's visibility
		// and the list's adapter.
		bookmarkEmpty = (TextView) findViewById(R.id.bookmarkEmpty);
		bookmarkListView = (ListView) findViewById(R.id.historyAndBookmarkListView);
		updateAdapter();
		bookmarkListView.setOnItemClickListener(new MyOnItemClickListener());
		bookmarkListView.setOnItemLongClickListener(new MyOnItemLongClickListener());

	}

	/**
	 * Shows the empty label only when the query returns no rows. The first call creates the
	 * adapter and attaches it; later calls swap the list in and notify, so the list view keeps the
	 * same adapter.
	 */
	private void updateAdapter() {
		bookmarkList = CyActivity.dbManager.bookmarkQuery();
		if (bookmarkList.size() == 0) {
			bookmarkEmpty.setVisibility(View.VISIBLE);
		} else {
			bookmarkEmpty.setVisibility(View.GONE);
		}
		if (bookmarkAdapter == null) {
			bookmarkAdapter = new BookmarkAdapter(bookmarkList,
					BookmarkActivity.this);
			bookmarkListView.setAdapter(bookmarkAdapter);
		} else {
			bookmarkAdapter.setBookmarkList(bookmarkList);
			bookmarkAdapter.notifyDataSetChanged();
		}
	}

	private class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// In pick mode the activity stays open and no result is set.
			if ("intentFromAddItemActivity".equals(from)) {
				AddItemActivity.titleFirstpageAdd
						.setText(bookmarkList.get(position).getTitle());
				AddItemActivity.urlFirstpageAdd.setText(bookmarkList.get(
						position).getUrl());
			} else {
				String url = bookmarkList.get(position).getUrl();
				Intent intent = new Intent();
				intent.putExtra("historyAndBookmarkUrl", url);
				// The caller gets result code 6 and must read the "historyAndBookmarkUrl" extra.
				BookmarkActivity.this.setResult(6, intent);
				BookmarkActivity.this.finish();
			}

		}

	}

	private class MyOnItemLongClickListener implements AdapterView.OnItemLongClickListener {

		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// The menu appears only in normal mode; in pick mode the press is still consumed by
			// the return below, with no action.
			if (!"intentFromAddItemActivity".equals(from)) {
				String[] array = { "加入首页", "编辑书签", "删除书签", "删除全部" };
				Dialog alertDialog = new AlertDialog.Builder(
						BookmarkActivity.this)
						.setItems(array, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

								// Adds a copy of the bookmark to the first-page items with a
								// scaled favicon; the bookmark list itself is unchanged, so it is
								// not reloaded.
								if (which == 0) {
									PageItem pageItem = new PageItem();
									pageItem.setTitle(bookmarkList.get(
											position).getTitle());
									pageItem.setUrl(bookmarkList.get(position)
											.getUrl());
									pageItem.setFavicon(CommonUtils
											.bitmapZoomBySize(bookmarkList.get(
													position).getFavicon()));
									CyActivity.dbManager.firstItemAdd(pageItem,
											null);
								} else if (which == 1) {
									
									AlertDialog.Builder builder = new AlertDialog.Builder(
											BookmarkActivity.this);
									builder.setTitle("编辑书签");
									final EditText   bookmarkTitle = new EditText(BookmarkActivity.this);
									bookmarkTitle.setSingleLine();
									bookmarkTitle.setText(bookmarkList
											.get(position).getTitle());
									builder.setView(bookmarkTitle);
									builder.setPositiveButton(
											android.R.string.ok,
											new DialogInterface.OnClickListener() {

												public void onClick(
														DialogInterface dialog,
														int which) {
													// The stored bookmark is found by its URL, not by
													// position; the reload then shows the new title.
													CyActivity.dbManager.bookmarkUpdateTitle(bookmarkTitle.getText().toString(), bookmarkList.get(position).getUrl());
													updateAdapter();
												}
											});
									builder.setNeutralButton(
											android.R.string.cancel,
											new DialogInterface.OnClickListener() {

												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											});

									builder.create().show();
									
								} else if (which == 2) {
									
									// Delete by URL, then reload so later positions match the
									// shortened list.
									CyActivity.dbManager
											.bookmarkDelete(bookmarkList.get(
													position).getUrl());
									updateAdapter();
									
								} else if (which == 3) {
									
									// After deleting every row, the reload leaves an empty list
									// and shows the empty label.
									CyActivity.dbManager
											.bookmarkDeleteAll();
									updateAdapter();
									
								}

							}
						}).create();
				alertDialog.show();

			}

			return true;
		}

	}

}
