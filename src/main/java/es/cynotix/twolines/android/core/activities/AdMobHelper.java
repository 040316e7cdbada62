/*
 * Is constructed with an activity by the about and root-query screens.
 */
package es.cynotix.twolines.android.core.activities;

import android.app.Activity;

public class AdMobHelper {

	private Activity activity;

	public AdMobHelper(Activity activity) {
	}

	private void addAdView() {
		
	}

}
