/*
 * Opens a web page whose first URL is the root_device_google_query string filled with the device
 * manufacturer and model, and reports the visit to Instrumentation on creation.
 */
package es.cynotix.twolines.android.core.activities;

import android.os.Build;
import android.os.Bundle;

import es.cynotix.twolines.android.core.Instrumentation;
import es.cynotix.twolines.android.core.R;

public class RootDeviceQueryActivity extends NavigableWebViewActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Instrumentation.getInstance(getApplicationContext()).sendEvent(R.string.category_user, R.string.action_webview_root_query);
		new AdMobHelper(this);
	}

	@Override
	protected String getInitUrl() {
		return getString(R.string.root_device_google_query, Build.MANUFACTURER, Build.MODEL);
	}

}
