package com.privotix.asaps.document;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.LongSparseArray;
import android.util.Log;

import com.privotix.asaps.Constants;
import com.privotix.asaps.DownloadStatusManager;
import com.privotix.malebranche.util.Compat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Retained fragment that polls the download manager in the background and passes each tracked
 * download's progress to the host activity.
 */
public class UpdateDownloadStatusFragment extends Fragment {

	public static final String TAG = UpdateDownloadStatusFragment.class.getSimpleName();
	private static final int DOWNLOAD_MANAGER_QUERY_INTERVAL = 200;

	private static final String ARG_DOWNLOAD_ID = "downloadId";
	private static final String ARG_URL = "url";
	private static final String ARG_TARGET_FRAGMENT_TAG = "targetFragmentTag";

	/**
	 * Stands in while no activity is attached, so updates arriving between onDetach and the next
	 * onAttach are dropped rather than sent to a stale activity.
	 */
	private static DownloadStatusManager DUMMY_CALLBACK = new DownloadStatusManager() {
		@Override
		public void updateDownloadStatus(String url, Bundle data,
				String targetFragmentTag) {
		}

		@Override
		public Map<String, Integer> getDownloadStatus(String targetFragmentTag) {
			return new HashMap<String, Integer>();
		}

		@Override
		public void addDownload(long downloadId, String url,
				String targetFragmentTag) {
		}
	};

	public static UpdateDownloadStatusFragment newInstance() {
		UpdateDownloadStatusFragment fragment = new UpdateDownloadStatusFragment();
		// Keeps the tracking maps and the running task across configuration changes; onCreate is
		// not run again for the retained instance.
		fragment.setRetainInstance(true);
		return fragment;
	}

	private LongSparseArray<String> downloadUrlMap;
	private LongSparseArray<String> downloadFragmentMap;
	private LongSparseArray<Integer> downloadPercentageMap;
	private DownloadStatusManager downloadStatusCallback = DUMMY_CALLBACK;
	private UpdateDownloadStatusTask task;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement DownloadStatusManager, otherwise this cast throws
		// ClassCastException.
		downloadStatusCallback = (DownloadStatusManager) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		downloadUrlMap = new LongSparseArray<String>();
		downloadFragmentMap = new LongSparseArray<String>();
		downloadPercentageMap = new LongSparseArray<Integer>();

		Bundle args = getArguments();
		if (args != null) {
			addDownload(args.getLong(ARG_DOWNLOAD_ID),
					args.getString(ARG_URL),
					args.getString(ARG_TARGET_FRAGMENT_TAG));
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		downloadStatusCallback = DUMMY_CALLBACK;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Destroyed with its activity, not at a configuration change: the poller ends with it.
		if (task != null) {
			task.cancel(true);
		}
	}

	/**
	 * The maps are created in onCreate, so this must not be called before it. Adding an id already
	 * tracked resets its percentage to 0; a poller is started only if none is running. The maps are
	 * changed under this fragment's lock, which the poller takes to read them.
	 */
	public synchronized void addDownload(long downloadId, String url,
			String targetFragmentTag) {
		downloadUrlMap.put(downloadId, url);
		downloadFragmentMap.put(downloadId, targetFragmentTag);
		downloadPercentageMap.put(downloadId, 0);

		if (task == null) {
			task = new UpdateDownloadStatusTask();
			Compat.executeTask(task);
		}
	}

	/**
	 * Maps URL to the last known percentage for downloads registered under the tag; finished
	 * downloads have already been removed.
	 */
	public synchronized Map<String, Integer> getDownloadStatus(String targetFragmentTag) {
		Map<String, Integer> downloadStatus = new HashMap<String, Integer>();
		for (int index = 0; index < downloadFragmentMap.size(); index++) {
			if (targetFragmentTag.equals(downloadFragmentMap.valueAt(index))) {
				long downloadId = downloadFragmentMap.keyAt(index);
				downloadStatus.put(downloadUrlMap.get(downloadId),
						downloadPercentageMap.get(downloadId));
			}
		}
		return downloadStatus;
	}

	/**
	 * Called from onProgressUpdate, so it runs on the main thread.
	 */
	private synchronized void updateDownloadStatus(Bundle... downloadData) {
		for (Bundle downloadDatum : downloadData) {
			// get download id
			long downloadId = downloadDatum.getLong(Constants.Download.ID);

			// notify host activity of download status change
			String url = downloadUrlMap.get(downloadId);
			// An update queued before this download finished and was removed is stale.
			if (url == null) {
				continue;
			}
			String targetFragmentTag = downloadFragmentMap.get(downloadId);
			// The host is notified before removal so it also receives the final 100 or -1 update.
			downloadStatusCallback.updateDownloadStatus(url, downloadDatum,
					targetFragmentTag);

			// get download percentage
			int downloadPercentage = downloadDatum.getInt(Constants.Download.PERCENTAGE);

			// update download status
			if (isDownloadFinished(downloadPercentage)) {
				downloadUrlMap.remove(downloadId);
				downloadFragmentMap.remove(downloadId);
				downloadPercentageMap.remove(downloadId);
			} else {
				downloadPercentageMap.put(downloadId, downloadPercentage);
			}
		}

		// With nothing left to track the poller is stopped and cleared, so the next addDownload
		// starts a new one. cancel(true) interrupts the sleep, which is logged before the loop
		// sees isCancelled. Stale updates of a poller already stopped find no task.
		if (task != null && downloadUrlMap.size() == 0 && downloadFragmentMap.size() == 0
				&& downloadPercentageMap.size() == 0) {
			task.cancel(true);
			task = null;
		}
	}

	private boolean isDownloadFinished(int downloadPercentage) {
		return downloadPercentage == 100 || downloadPercentage == Constants.DOWNLOAD_FAILED;
	}

	private class UpdateDownloadStatusTask extends
			AsyncTask<Void, Bundle, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			while (!isCancelled()) {
				// get the download statuses
				Bundle[] downloadData = queryDownloadManager();

				// Null means no activity was attached; polling continues and retries on the next
				// pass.
				if (downloadData != null) {
					// publish progress
					publishProgress(downloadData);
				}

				// take a rest before reloading the download statuses
				try {
					// 200 ms between queries, about five per second while downloads are tracked.
					Thread.sleep(DOWNLOAD_MANAGER_QUERY_INTERVAL);
				} catch (InterruptedException e) {
					Log.d(TAG, getClass().getSimpleName() + " has been interrupted!");
				}
			}
			return null;
		}

		/**
		 * Queries the download manager for the statuses of the tracked downloads
		 */
		private Bundle[] queryDownloadManager() {
			Context context = getActivity();
			// in case, that the host Activity has been destroyed
			if (context != null) {
				// collect the download ids, under the lock of the main thread's changes
				List<Long> downloadIdList;
				synchronized (UpdateDownloadStatusFragment.this) {
					int numberOfDownloads = downloadUrlMap.size();
					downloadIdList = new ArrayList<Long>(numberOfDownloads);
					for (int index = 0; index < numberOfDownloads; index++) {
						downloadIdList.add(downloadUrlMap.keyAt(index));
					}
				}

				// get the download statuses
				return Downloads.query(context,
						downloadIdList.toArray(new Long[downloadIdList.size()]));
			}
			// otherwise: return null
			return null;
		}

		@Override
		protected void onProgressUpdate(Bundle... values) {
			updateDownloadStatus(values);
		}

	}

}
