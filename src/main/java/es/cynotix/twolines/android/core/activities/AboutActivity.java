/*
 * Shows the about screen: the large app icon, a title built from the app name and the installed
 * version name, and a body read from a raw HTML resource. Resource ids come from AssetManager,
 * activity start and stop go to Instrumentation, and the up button closes the screen.
 */
package es.cynotix.twolines.android.core.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import es.cynotix.twolines.android.core.Instrumentation;
import es.cynotix.twolines.android.core.R;
import es.cynotix.twolines.android.core.TwoLinesCoreApp;
import es.cynotix.twolines.android.core.clientassets.AssetManager;
import es.cynotix.twolines.core.android.utils.LinkifyUtils;
import es.cynotix.twolines.core.android.utils.Utils;

public class AboutActivity extends ActionBarActivity {

	private AssetManager assetManager;
	private Instrumentation instrumentation;
	private TextView title;
	private TextView body;
	private ImageView image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		instrumentation = Instrumentation.getInstance(this);
		assetManager = AssetManager.getInstance(this);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		title = (TextView) findViewById(R.id.about_title);
		body = (TextView) findViewById(R.id.about_body);
		image = (ImageView) findViewById(R.id.about_image);

		loadInfo();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Defaults to true so the home case is reported as handled; other items defer to the
		// superclass.
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	private void loadInfo() {

		// Built and dropped at once; no reference is kept.
		new AdMobHelper(this);

		image.setImageResource(assetManager.getAppBigIconRes());

		Resources resources = getResources();
		// Stays empty if the package lookup fails, so the title then carries an empty version.
		String appVersion = "";

		try {

			// Flag 0 asks for no extra package data; only versionName is read.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			appVersion = pInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			if (TwoLinesCoreApp.debug){
				Log.e(getClass().getName(), e.getMessage()); }
		}

		String appName = getString(assetManager.getAppNameRes());
		// The app name and version fill the two format arguments of name_version.
		title.setText(resources.getString(R.string.name_version, appName, appVersion));


		int linkifyAvailableLevel = LinkifyUtils.getMaxLinkifyAvailableLevel(this);

		// A level of 0 skips the whole body block, leaving both links and the HTML text unset.
		if (linkifyAvailableLevel != 0) {

			// LinkMovementMethod lets taps on link spans in the body reach their targets.
			body.setMovementMethod(LinkMovementMethod.getInstance());
			Linkify.addLinks(body, linkifyAvailableLevel);

			try {
				// Reads the whole raw resource into a string and parses it as HTML; a missing
				// resource or any other exception leaves the body text as it was and is logged
				// only in debug builds.
				String subject = Utils.convertStreamToString(getResources().openRawResource(assetManager.getAboutTextRes()));
				Spanned bodyText = Html.fromHtml(subject);
				body.setText(bodyText);

			} catch (Resources.NotFoundException e) {
				if (TwoLinesCoreApp.debug){
				Log.e(getClass().getName(), e.getMessage()); }
			} catch (Exception e) {
				if (TwoLinesCoreApp.debug){
				Log.e(getClass().getName(), e.getMessage()); }
			}
		}
	}

	@Override
	protected void onStop() {
		// Stop is reported before the superclass runs and start after it, so the reported span
		// lies inside the visible period.
		instrumentation.activityStop(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		instrumentation.activityStart(this);
	}

}
