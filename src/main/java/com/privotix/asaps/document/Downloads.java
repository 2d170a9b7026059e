/*
 * Wraps the platform DownloadManager for three jobs: enqueueing a file into the public Downloads
 * directory, reading the progress of given download ids, and listing the downloads still paused,
 * pending or running. Each method fetches the service from the supplied context, so no state is
 * kept between calls. The two readers walk a cursor row by row, turn the byte counts into a whole
 * percentage through calculatePercentage, and pack each row into a Bundle keyed by
 * Constants.Download names. Both close the cursor once the loop ends.
 */
package com.privotix.asaps.document;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import com.privotix.asaps.Constants;
import com.privotix.asaps.Downloadable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Downloads {

	/**
	 * Returns the id the download manager assigns; that id is what query filters on later.
	 */
	public static long enqueue(Context context, Downloadable downloadable) {
		String urlString = downloadable.getUrl();
		Uri uri = Uri.parse(urlString);
		// the download manager of platforms before Honeycomb only accepts http
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
				&& "https".equalsIgnoreCase(uri.getScheme())) {
			uri = uri.buildUpon().scheme("http").build();
		}

		DownloadManager.Request request = new DownloadManager.Request(uri).setTitle(
				downloadable.getTitle()).setDestinationInExternalPublicDir(
						Environment.DIRECTORY_DOWNLOADS, downloadable.getFilename());

		DownloadManager dm = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		return dm.enqueue(request);
	}

	/**
	 * Returns one Bundle per matching row, in cursor order. An id the manager no longer knows
	 * yields no Bundle, so the array can be shorter than ids. Unboxing each Long throws
	 * NullPointerException on a null element.
	 */
	public static Bundle[] query(Context context, Long... ids) {
		DownloadManager.Query query = new DownloadManager.Query();
		long[] realIds = new long[ids.length];
		for (int i = 0; i < ids.length; i++) {
			realIds[i] = ids[i];
		}
		query.setFilterById(realIds);

		DownloadManager dm = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor c = dm.query(query);

		List<Bundle> downloadData = new ArrayList<Bundle>();
		while (c.moveToNext()) {
			int columnIndex = -1;

			// 識別子
			columnIndex = c.getColumnIndex(DownloadManager.COLUMN_ID);
			long id = c.getLong(columnIndex);
			// 進捗
			columnIndex = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
			int partial = c.getInt(columnIndex);
			columnIndex = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
			int total = c.getInt(columnIndex);
			// ステータス
			columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
			int status = c.getInt(columnIndex);

			// Failed rows carry the DOWNLOAD_FAILED marker in place of a percentage; every other
			// status, paused included, reports its byte progress.
			int percentage = Constants.DOWNLOAD_FAILED;
			if (status != DownloadManager.STATUS_FAILED) {
				percentage = calculatePercentage(partial, total);
			}

			// データ登録
			Bundle downloadDatum = new Bundle();
			downloadDatum.putLong(Constants.Download.ID, id);
			downloadDatum.putInt(Constants.Download.PERCENTAGE, percentage);
			// The reason key is present only on failed rows, so readers must not expect it
			// otherwise.
			if (status == DownloadManager.STATUS_FAILED) {
				columnIndex = c.getColumnIndex(DownloadManager.COLUMN_REASON);
				int reason = c.getInt(columnIndex);
				downloadDatum.putInt(Constants.Download.FAILURE_REASON, reason);
			}
			downloadData.add(downloadDatum);
		}
		c.close();
		return downloadData.toArray(new Bundle[downloadData.size()]);
	}

	public static Map<String, Bundle> queryActive(Context context) {
		DownloadManager.Query query = new DownloadManager.Query();
		// The status constants are single bits, so OR-ing them makes a filter that matches a row
		// in any of the three states.
		int statuses = DownloadManager.STATUS_PAUSED
				| DownloadManager.STATUS_PENDING
				| DownloadManager.STATUS_RUNNING;
		query.setFilterByStatus(statuses);

		DownloadManager dm = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor c = dm.query(query);

		Map<String, Bundle> downloadData = new HashMap<String, Bundle>();
		while (c.moveToNext()) {
			int columnIndex = -1;

			// 識別子
			columnIndex = c.getColumnIndex(DownloadManager.COLUMN_ID);
			long id = c.getLong(columnIndex);
			columnIndex = c.getColumnIndex(DownloadManager.COLUMN_URI);
			String url = c.getString(columnIndex);
			// 進捗
			columnIndex = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
			int partial = c.getInt(columnIndex);
			columnIndex = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
			int total = c.getInt(columnIndex);

			// Failed rows are excluded by the status filter, so no failure marker is needed here.
			int percentage = calculatePercentage(partial, total);

			// データ登録
			Bundle downloadDatum = new Bundle();
			downloadDatum.putLong(Constants.Download.ID, id);
			downloadDatum.putInt(Constants.Download.PERCENTAGE, percentage);

			// Keyed by the row's URI, so of two active downloads of the same URI only the one read
			// last is kept.
			downloadData.put(url, downloadDatum);
		}
		c.close();
		return downloadData;
	}

	/**
	 * Truncates toward zero: 1023 of 1024 bytes gives 99, so 100 appears only when every byte is
	 * in. With total 0 the double division yields NaN or infinity instead of throwing, and NaN
	 * converts to 0. A total still unknown, which the manager reports as -1, gives 0.
	 */
	private static int calculatePercentage(int partial, int total) {
		if (total < 0) {
			return 0;
		}
		double q = (double) partial / total;
		return (int) (q * 100);
	}
}
