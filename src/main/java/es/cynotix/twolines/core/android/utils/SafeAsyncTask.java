package es.cynotix.twolines.core.android.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import es.cynotix.twolines.android.core.TwoLinesCoreApp;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs call() off the main thread and hands its result to onSuccess on the main thread. What
 * either of them throws is only logged, in debug builds.
 */
public abstract class SafeAsyncTask<ResultT> implements Callable<ResultT> {

	/**
	 * Shared by every task. Tasks run side by side rather than queued, and idle threads are
	 * reused.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	public void execute() {
		// Bound to the main looper whichever thread calls execute.
		final Handler handler = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {

			@Override
			public void run() {
				try {
					final ResultT result = call();
					handler.post(new Runnable() {

						@Override
						public void run() {
							try {
								onSuccess(result);
							} catch (Exception e) {
								// Caught on the main thread so a failing onSuccess is only logged.
								onException(e);
							}
						}
					});
				} catch (Exception e) {
					// When call() throws, onSuccess never runs, and the logging happens on the
					// worker thread.
					onException(e);
				}
			}
		});
	}

	protected void onSuccess(ResultT result) throws Exception {
	}

	private void onException(Exception e) {
		if (TwoLinesCoreApp.debug) {
			Log.e(getClass().getName(), "SafeAsyncTask", e);
		}
	}
}
