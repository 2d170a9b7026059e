/*
 * Binds document rows from a cursor into DocumentItemView rows and overlays download progress on
 * them. The downloadStatus map holds url/percentage pairs and is updated through
 * markAsDownloading, updateDownloadStatus and putDownloadStatus. bindView uses it to choose the
 * icon, and getView uses it to show or hide the progress bar. An entry is removed when its
 * download finishes or fails, so only active downloads remain in the map.
 */
package com.privotix.asaps.document;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privotix.asaps.Constants;
import com.privotix.asaps.R;

import java.util.HashMap;
import java.util.Map;

public class DocumentCursorAdapter extends CursorAdapter {

	/**
	 * Map of url/percentage pairs of the currently downloaded documents
	 */
	private Map<String, Integer> downloadStatus = new HashMap<String, Integer>();

	public DocumentCursorAdapter(Context context, Cursor c) {
		// A flags value of 0 turns off auto-requery and content observation, so new data arrives
		// only through swapCursor.
		super(context, c, 0);
	}

	public void putDownloadStatus(Map<String, Integer> downloadStatus) {
		// The entries are merged, not replaced, so urls already tracked stay in the map unless the
		// new map overwrites them.
		this.downloadStatus.putAll(downloadStatus);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super.getView creates or reuses the row and calls bindView. The progress state is
		// applied after that so it is not overwritten.
		DocumentItemView view = (DocumentItemView) super.getView(position, convertView, parent);

		Integer downloadPercentage = downloadStatus.get(getItemUrl(position));
		// Only 0 to 100 shows a bar; an entry above 100, or no entry at all, hides it.
		if (downloadPercentage != null && downloadPercentage <= 100) {
			// Download is in progress: update download progress bar
			view.showDownloadStatus();
			view.updateDownloadStatus(downloadPercentage);
		} else {
			view.hideDownloadStatus();
		}

		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		DocumentItemView itemView = (DocumentItemView) view;

		Document document = Document.from(cursor);
		itemView.setImage(document.getImageUrl());
		itemView.setTitle(document.getTitle());
		itemView.setSubtitle(document.getDescription());

		/*
		 * If it does not exist or it is out of date, then provide the "download
		 * icon", otherwise the "open document icon".
		 */
		int iconResourceId = R.drawable.download_icon;
		// A document that exists on disk still gets the download icon while its url is in the map,
		// so a file that is being re-downloaded is not offered for opening.
		if (document.exists(context)
				&& !downloadStatus.containsKey(document.getUrl())) {
			iconResourceId = R.drawable.open_icon;
		}
		itemView.setIcon(iconResourceId);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.document_item,
				parent, false);
	}

	public void markAsDownloading(String url) {
		// Starting at 0 puts the url in the map, so isDownloading becomes true at once, before any
		// progress is reported.
		updateDownloadStatus(url, 0);
	}

	public void updateDownloadStatus(String url, int downloadPercentage) {
		// The value 100 is kept, so the bar can show as full. For example, 100 stays in the map,
		// while 101 or DOWNLOAD_FAILED removes the url.
		if (isDownloadFinished(downloadPercentage)) {
			downloadStatus.remove(url);
		} else {
			downloadStatus.put(url, downloadPercentage);
		}
	}

	private boolean isDownloadFinished(int downloadPercentage) {
		return downloadPercentage > 100 || downloadPercentage == Constants.DOWNLOAD_FAILED;
	}

	public boolean isDownloading(String url) {
		return downloadStatus.containsKey(url);
	}

	public String getItemUrl(int position) {
		// getItem moves the adapter's cursor to the given position, and the url is then read from
		// that row.
		Cursor cursor = (Cursor) getItem(position);
		return cursor
				.getString(cursor.getColumnIndex("url"));
	}
}
