/*
 * Holds one static helper that starts an AsyncTask on the shared thread pool with the given
 * parameters.
 */
package com.privotix.malebranche.util;

import android.os.AsyncTask;

public class Compat {

	/**
	 * Runs the task on the thread pool rather than the serial executor, so a long-running task
	 * (such as the download poller) does not hold back the others.
	 */
	@SafeVarargs
	public static <P> void executeTask(final AsyncTask<P, ?, ?> task, final P... params) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

}
