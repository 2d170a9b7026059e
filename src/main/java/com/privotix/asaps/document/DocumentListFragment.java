package com.privotix.asaps.document;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.privotix.asaps.Constants;
import com.privotix.asaps.DownloadStatusManager;
import com.privotix.asaps.DownloadableItemListManager;
import com.privotix.asaps.R;

import java.util.List;
import java.util.Map;

/**
 * Loads in two steps. The root row supplies child ids, and a second loader then fetches the
 * documents themselves.
 */
public class DocumentListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>, DownloadableItemListManager {

	private static final String ARG_CURSOR_LOADER_ROOT_CHILDREN = "children";

	private static final String ARG_FRAGMENT_DOCUMENT_URL = "documentUrl";

	private static final String ARG_FRAGMENT_ROOT_URL = "rootUrl";

	private static final int DOCUMENTS_CURSOR_LOADER_ID = -1;

	private static final int ROOT_CURSOR_LOADER_ID = -2;

	public static final String TAG = DocumentListFragment.class.getSimpleName();

	/**
	 * documentUrl is a format pattern that receives the root's "children" value as its first
	 * argument.
	 */
	public static DocumentListFragment newInstance(String rootUrl,
			String documentUrl) {
		DocumentListFragment fragment = new DocumentListFragment();

		Bundle args = new Bundle();
		args.putString(ARG_FRAGMENT_ROOT_URL, rootUrl);
		args.putString(ARG_FRAGMENT_DOCUMENT_URL, documentUrl);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ListView listView = getListView();
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(new ColorDrawable(Color.WHITE));
		int listDividerHeight = getResources().getDimensionPixelSize(R.dimen.list_divider_height);
		listView.setDividerHeight(listDividerHeight);

		// The adapter starts without a cursor and gets one once the documents loader finishes.
		DocumentCursorAdapter adapter = new DocumentCursorAdapter(getActivity(), null);
		setListAdapter(adapter);

		getLoaderManager().initLoader(ROOT_CURSOR_LOADER_ID, null, this);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		DocumentCursorAdapter adapter = (DocumentCursorAdapter) l.getAdapter();
		Context context = getActivity();
		Cursor cursor = (Cursor) adapter.getItem(position);
		Document document = Document.from(cursor);
		String url = document.getUrl();

		// Clicks are ignored while this url is downloading, which prevents enqueuing it twice.
		if (adapter.isDownloading(url)) {
			// Do nothing while it is still downloading the same document.
			return;
		} else if (document.exists(context) && !document.isNew(context)) {
			// It was already downloaded and not updated, just open it.
			open(document);
		} else {
			// Remove it if it is not up do date.
			if (document.isNew(context)) {
				// The stale file and its version are removed before the new download is enqueued.
				// Saving the new version right after enqueuing makes isNew() false from then on.
				document.delete(context);
			}

			// Enqueue it.
			long downloadId = Downloads.enqueue(getActivity(), document);
			// Register the new download id in the [download id]/[document url]
			// hash map.
			((DownloadStatusManager) getActivity()).addDownload(downloadId, url, TAG);

			// Save the version being downloaded.
			document.saveVersion(context);

			// Set visual updates.
			adapter.markAsDownloading(url);
			// Shows progress on the clicked row at once instead of waiting for the next getView.
			DocumentItemView view = (DocumentItemView) v;
			view.showDownloadStatus();
		}
	}

	private void open(Document document) {
		Intent viewPdfIntent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(document.getFile(getActivity()));
		viewPdfIntent.setDataAndType(uri, "application/pdf");
		// If no activity can view PDFs, startActivity would throw ActivityNotFoundException, so a
		// toast is shown instead.
		if (isIntentAvailable(viewPdfIntent)) {
			viewPdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(viewPdfIntent);
		} else {
			Toast.makeText(getActivity(), R.string.no_pdf_reader_found,
					Toast.LENGTH_SHORT).show();
		}
	}

	private boolean isIntentAvailable(Intent intent) {
		PackageManager packageManager = getActivity().getPackageManager();
		List<ResolveInfo> activities = packageManager.queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		// Only activities that accept CATEGORY_DEFAULT count, which matches what startActivity can
		// launch.
		return activities.size() > 0;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// An unknown id returns null.
		CursorLoader loader = null;
		switch (id) {
		case ROOT_CURSOR_LOADER_ID:
			Uri rootUri = Uri.parse("content://" + getString(R.string.authority)
					+ "/" + getArguments().getString(ARG_FRAGMENT_ROOT_URL));
			loader = new CursorLoader(getActivity(), rootUri, null, null,
					null, null);
			break;
		case DOCUMENTS_CURSOR_LOADER_ID:
			String documentIds = args.getString(ARG_CURSOR_LOADER_ROOT_CHILDREN);
			// Arguments beyond those the pattern uses are ignored by String.format.
			String documentUrl = String.format(getArguments().getString(
					ARG_FRAGMENT_DOCUMENT_URL), documentIds);
			Uri documentUri = Uri.parse("content://"
					+ getString(R.string.authority) + "/" + documentUrl);
			loader = new CursorLoader(getActivity(), documentUri, null, null,
					null, null);
			break;
		default:
			Log.w(TAG, "Unknown Loader creation requested for id = " + id);
			break;
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		switch (loader.getId()) {
		case ROOT_CURSOR_LOADER_ID:
			onRootLoadFinished(data);
			break;
		case DOCUMENTS_CURSOR_LOADER_ID:
			onDocumentsLoadFinished(data);
			break;
		default:
			break;
		}
	}

	private void onRootLoadFinished(Cursor data) {
		// An empty root cursor never starts the documents loader, so the list stays empty.
		if (data.moveToFirst()) {
			int childrenIndex = data
					.getColumnIndex(Constants.CHILDREN_COLUMN_NAME);
			String childrenSections = data.getString(childrenIndex);

			// initLoader reuses an existing loader with this id and ignores the new args, so later
			// root results do not reload the documents.
			Bundle args = new Bundle();
			args.putString(ARG_CURSOR_LOADER_ROOT_CHILDREN, childrenSections);
			/*
			 * Now that we have the ids of the root's children, we can load the
			 * documents themselves.
			 */
			getLoaderManager().initLoader(DOCUMENTS_CURSOR_LOADER_ID, args,
					this);
		}
	}

	private void onDocumentsLoadFinished(Cursor data) {
		// The activity must implement DownloadStatusManager.
		DownloadStatusManager downloadStatusManager = (DownloadStatusManager) getActivity();
		// Each entry in this map is [document url] / [download percentage]
		Map<String, Integer> downloadStatus = downloadStatusManager.getDownloadStatus(TAG);

		// Get the currently active downloads for this fragment.
		if (downloadStatus.isEmpty()) {
			/*
			 * The status manager knows no download for this fragment. Check
			 * the DownloadManager for active downloads and add them to the
			 * status map and to the status manager.
			 */
			Map<String, Bundle> downloadData = Downloads.queryActive(getActivity());
			// DownloadManager is only checked when the manager knows no downloads for this
			// fragment.
			if (!downloadData.isEmpty()) {
				// A fresh cursor starts before the first row, so this visits every row. Rows
				// already passed by an earlier move would be skipped.
				while (data.moveToNext()) {
					Document document = Document.from(data);
					/*
					 * Active downloads are looked up by the url they were enqueued
					 * with: before Honeycomb an HTTPS url was enqueued as HTTP, so
					 * it is converted back to HTTP before checking.
					 */
					String url = document.getUrl();
					String httpUrl = url;
					if (url.startsWith("https") && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						// Convert HTTPS -> HTTP to check in the download list.
						httpUrl = url.replace("https", "http");
					}
					if (downloadData.containsKey(httpUrl)) {
						Bundle downloadDatum = downloadData.get(httpUrl);
						long id = downloadDatum.getLong(Constants.Download.ID);
						// Add to the manager.
						downloadStatusManager.addDownload(id, url, TAG);
						// Add to the current download map.
						int percentage = downloadDatum.getInt(Constants.Download.PERCENTAGE);
						// The original url is the key, because the adapter looks rows up by the
						// cursor's url.
						downloadStatus.put(url, percentage);
					}
				}
			}
		}

		/*
		 * Update the adapter with the loaded data and pass it the
		 * currently downloading documents map.
		 */
		DocumentCursorAdapter adapter = (DocumentCursorAdapter) getListAdapter();
		// putAll merges with existing entries and never removes any.
		adapter.putDownloadStatus(downloadStatus);
		// swapCursor does not close the old cursor, because the loader owns it.
		adapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Reset the adapter.
		if (loader.getId() == DOCUMENTS_CURSOR_LOADER_ID) {
			((CursorAdapter) getListAdapter()).swapCursor(null);
		}
	}

	@Override
	public void updateDownloadStatus(final String url, final int downloadPercentage) {
		/*
		 * Get the current visible range, so only visible views are
		 * updated.
		 */
		ListView lv = getListView();
		int firstVisiblePosition = lv.getFirstVisiblePosition();
		int lastVisiblePosition = lv.getLastVisiblePosition();
		final DocumentCursorAdapter adapter = (DocumentCursorAdapter) getListAdapter();
		// The adapter keeps every download's status, so a row off screen shows it when it comes
		// back. Such a row has no bar to fill, so a finished download ends at once.
		adapter.updateDownloadStatus(url, downloadPercentage == 100 ? 101 : downloadPercentage);

		// Only the first visible row with this url is redrawn.
		for (int position = firstVisiblePosition; position <= lastVisiblePosition; position++) {
			if (url.equals(adapter.getItemUrl(position))) {
				adapter.updateDownloadStatus(url, downloadPercentage);
				adapter.notifyDataSetChanged();

				// 100 is shown first. Sending 101 half a second later removes the entry, and the
				// open icon then appears.
				if (downloadPercentage == 100) {
					/*
					 * Finishing the download shows the "Open" icon. Wait half
					 * a second first, so the progress bar reaches the end.
					 */
					lv.postDelayed(new Runnable() {

						@Override
						public void run() {
							adapter.updateDownloadStatus(url, 101);
							adapter.notifyDataSetChanged();
						}
					}, 500);
				}

				break;
			}
		}
	}
}
