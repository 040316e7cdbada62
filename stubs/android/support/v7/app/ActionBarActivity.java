/*
 * Stand-in for appcompat-v7's ActionBarActivity, which no registry serves as a jar: a support-v4
 * FragmentActivity whose action bar and action mode are the platform's.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

public class ActionBarActivity extends FragmentActivity {

	public ActionBar getSupportActionBar() {
		android.app.ActionBar actionBar = getActionBar();
		return actionBar != null ? new ActionBar(actionBar) : null;
	}

	public ActionMode startSupportActionMode(final ActionMode.Callback callback) {
		final PlatformActionMode supportMode = new PlatformActionMode();
		supportMode.mode = startActionMode(new android.view.ActionMode.Callback() {

			@Override
			public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
				supportMode.mode = mode;
				return callback.onCreateActionMode(supportMode, menu);
			}

			@Override
			public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
				return callback.onPrepareActionMode(supportMode, menu);
			}

			@Override
			public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
				return callback.onActionItemClicked(supportMode, item);
			}

			@Override
			public void onDestroyActionMode(android.view.ActionMode mode) {
				callback.onDestroyActionMode(supportMode);
			}
		});
		return supportMode.mode != null ? supportMode : null;
	}

	/**
	 * Only finish reaches the platform mode. appcompat's ActionMode also declares title, subtitle,
	 * menu and invalidate members, and this stub has none of them.
	 */
	private static class PlatformActionMode extends ActionMode {

		private android.view.ActionMode mode;

		@Override
		public void finish() {
			mode.finish();
		}
	}
}
