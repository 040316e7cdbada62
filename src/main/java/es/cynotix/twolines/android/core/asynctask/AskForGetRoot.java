/*
 * Checks in the background through SafeAsyncTask whether root access is granted, then offers
 * BusyBox or SuperUser installs through the activity when missing; the result is the grant status
 * read before those offers.
 */
package es.cynotix.twolines.android.core.asynctask;

import android.app.Activity;

import com.stericson.RootTools.RootTools;

import es.cynotix.twolines.core.android.utils.SafeAsyncTask;

public class AskForGetRoot extends SafeAsyncTask<Boolean> {

	private Activity mActivity;

	public AskForGetRoot(Activity activity) {
		mActivity = activity;
	}

	@Override
	public Boolean call() throws Exception {

		boolean gotRoot = RootTools.isAccessGiven();

		if (!RootTools.isBusyboxAvailable()) {
			RootTools.offerBusyBox(mActivity);
		}
		if (!RootTools.isRootAvailable()) {
			RootTools.offerSuperUser(mActivity);
		}

		return gotRoot;
	}
}
