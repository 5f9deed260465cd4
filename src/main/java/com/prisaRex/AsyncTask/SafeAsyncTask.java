package com.prisaRex.AsyncTask;

import android.os.AsyncTask;

/**
 * An AsyncTask that runs on the shared thread pool, so that one screen's long task does not hold
 * back the tasks of the others.
 */
public abstract class SafeAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	@SafeVarargs
	public final AsyncTask<Params, Progress, Result> safeExecute(Params... params) {
		// Plain execute() would queue every AsyncTask of the app one behind another on a single
		// serial executor.
		return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
