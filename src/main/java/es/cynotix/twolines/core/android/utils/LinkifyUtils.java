/*
 * Builds a Linkify mask from the link kinds that some installed activity can handle, by testing
 * one sample intent for each kind against the package manager.
 */
package es.cynotix.twolines.core.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.util.Linkify;

public class LinkifyUtils {

	/**
	 * The Linkify mask of the link kinds that an installed app can open, 0 when none can.
	 */
	public static int getMaxLinkifyAvailableLevel(Context context) {
		PackageManager packageManager = context.getPackageManager();
		int level = 0;
		// Each check that resolves ORs in its own bit. With only a browser registered for http,
		// the result is WEB_URLS alone.
		if (canOpen(packageManager, new Intent(Intent.ACTION_VIEW, Uri.parse("http://")))) {
			level |= Linkify.WEB_URLS;
		}
		if (canOpen(packageManager, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")))) {
			level |= Linkify.EMAIL_ADDRESSES;
		}
		if (canOpen(packageManager, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:")))) {
			level |= Linkify.PHONE_NUMBERS;
		}
		if (canOpen(packageManager, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0")))) {
			level |= Linkify.MAP_ADDRESSES;
		}
		return level;
	}

	private static boolean canOpen(PackageManager packageManager, Intent intent) {
		// Any activity that matches, with query flags 0, counts.
		return !packageManager.queryIntentActivities(intent, 0).isEmpty();
	}
}
