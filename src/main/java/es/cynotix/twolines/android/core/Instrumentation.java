package es.cynotix.twolines.android.core;

import android.app.Activity;
import android.content.Context;

/**
 * <p>Class that collects all usage tracking calls.</p>
 *
 */
public final class Instrumentation {

	/**
	 * One instance per process, created lazily and not synchronized, so first access is expected
	 * from a single thread.
	 */
	private static Instrumentation instance;

	private Instrumentation(Context context) {
		super();
		this.context = context;
	}

	public static Instrumentation getInstance(Context context) {
		if (instance == null) {
			instance = new Instrumentation(context);
		}
		// Runs on every call, but setContext has an empty body: the context stored at creation stays.
		instance.setContext(context);
		return instance;
	}

	private Context context;

	private void setContext(Context context) {
	}

	/**
	 * Every tracking method here has an empty body, so calls have no effect beyond being made.
	 */
	public void sendEvent(int category, int action, String label) {
	}

	public void sendEvent(int category, int action) {
	}

	public void sendEvent(int category, int action, String label, Long value) {


	}

	public void activityStart(Activity mainActivity) {


	}

	public void activityStop(Activity mainActivity) {


	}



}
