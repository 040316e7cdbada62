/*
 * Shows the backups fragment and turns its line clicks into backup manager tasks. onCreate gets
 * the preferences and the application's BackupManager, and shows each error as a toast. It then
 * reuses or adds the fragment by tag and makes this activity its click listener. onStart sets up
 * the list once, refreshes it and runs the root check, which stores its answer in preferences.
 * Changing or adding a line first saves the active line through saveActiveLine, and the next task
 * starts only when that save answers 0; removing and renaming go straight to the manager.
 */
package es.cynotix.twolines.example;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import es.cynotix.twolines.android.core.Preferences;
import es.cynotix.twolines.android.core.R;
import es.cynotix.twolines.android.core.activities.AboutActivity;
import es.cynotix.twolines.android.core.activities.BackupsFragment;
import es.cynotix.twolines.android.core.asynctask.AskForGetRoot;
import es.cynotix.twolines.android.core.backup.BackupManager;

/**
 * The example client's main screen: the list of lines, whose clicks it hands to the backup manager.
 */
public class ExampleActivity extends ActionBarActivity implements BackupsFragment.OnBackupClick {

	private BackupsFragment backupsFragment;
	private BackupManager backupManager;
	private Preferences preferences;
	/**
	 * Guards initList to one call per activity instance, because onStart runs again each time the
	 * screen comes back.
	 */
	private boolean listInitialized;

	/**
	 * One shared final listener: every line task ends by reloading the list, whatever result code
	 * it reports.
	 */
	private final BackupManager.OnFinishTaskListener refreshOnFinish = new BackupManager.OnFinishTaskListener() {

		@Override
		public void onFinishTask(int result) {
			backupsFragment.refresh();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = Preferences.getInstance(this);
		backupManager = (BackupManager) getApplication().getSystemService(BackupManager.SERVICE);
		backupManager.setOnErrorListener(new BackupManager.OnErrorListener() {

			@Override
			public void onError(int taskCode) {
				// taskCode goes to the makeText overload that takes a string resource id, so error
				// codes must be string resources, such as R.string.error_no_root_access in the
				// tests.
				Toast.makeText(ExampleActivity.this, taskCode, Toast.LENGTH_LONG).show();
			}
		});

		// A fragment the manager restored under the tag is reused, so a second copy is never added
		// on top of it.
		backupsFragment = (BackupsFragment) getSupportFragmentManager().findFragmentByTag(BackupsFragment.TAG);
		if (backupsFragment == null) {
			backupsFragment = new BackupsFragment();
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, backupsFragment, BackupsFragment.TAG).commit();
		}
		// Set on every create, so a reused fragment also reports its clicks to this instance.
		backupsFragment.setBackupClick(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The fragment's list view exists once the activity has started.
		if (!listInitialized) {
			backupsFragment.initList();
			listInitialized = true;
		}
		// Runs on every start, after initList on the first one.
		backupsFragment.refresh();

		// The check runs in the background on each start, and its onSuccess writes the answer that
		// hasRootAccess later reads.
		new AskForGetRoot(this) {

			@Override
			protected void onSuccess(Boolean result) throws Exception {
				super.onSuccess(result);
				preferences.setRootAccess(result);
			}
		}.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu has one item, so any selection in onOptionsItemSelected opens About.
		menu.add(R.string.about);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		startActivity(new Intent(this, AboutActivity.class));
		return true;
	}

	@Override
	public void onChangeLine(final int lineNumber) {
		// The switch to lineNumber is queued behind the save, so the current line's files are
		// archived before another line's files replace them.
		saveActiveLine(new BackupManager.OnFinishTaskListener() {

			@Override
			public void onFinishTask(int result) {
				backupManager.changeLine(lineNumber, refreshOnFinish);
			}
		});
	}

	@Override
	public void onAddNewLine() {
		// The new line is added only after the active line is saved, because adding a line empties
		// the host folder.
		saveActiveLine(new BackupManager.OnFinishTaskListener() {

			@Override
			public void onFinishTask(int result) {
				backupManager.addNewLine(refreshOnFinish);
			}
		});
	}

	@Override
	public void onRemoveLine(int lineNumber) {
		backupManager.removeAppBackupFiles(lineNumber, refreshOnFinish);
	}

	@Override
	public void onRenameLine(int lineNumber, String newName) {
		backupManager.renameLine(lineNumber, newName, refreshOnFinish);
	}

	/**
	 * Saves the active line first, under the next line's name when it is a new one, and goes on
	 * when it is saved.
	 */
	private void saveActiveLine(final BackupManager.OnFinishTaskListener then) {
		// Read before the save starts, so the click-time flag decides whether the counter
		// advances. Example: if the flag is true and getNextLine gives 3, the line is saved under
		// R.string.line_name formatted with 3, and addNextLine runs after result 0.
		final boolean newLine = preferences.isAddNewLine();
		backupManager.createBackupActiveLine(getString(R.string.line_name, preferences.getNextLine()),
				new BackupManager.OnFinishTaskListener() {

					@Override
					public void onFinishTask(int result) {
						// Any result other than 0 ends the chain here: `then` is not called and
						// nothing is refreshed from this listener.
						if (result == 0) {
							if (newLine) {
								preferences.addNextLine();
							}
							then.onFinishTask(result);
						}
					}
				});
	}
}
