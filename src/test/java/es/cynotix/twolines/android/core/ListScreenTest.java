/*
 * Robolectric tests of the example activity's backups list. setUp writes account.xml into the host
 * folder twice, with different text, and saves each version as a line, then builds the activity
 * and waits for the rows. Each test taps, long-taps or refreshes, then polls with Tasks.idle until
 * the expected state appears, because the results arrive later on the main looper. tearDown clears
 * the root path property and the Preferences singleton so the next test starts from a fresh state.
 */
package es.cynotix.twolines.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import es.cynotix.twolines.android.core.activities.BackupsFragment;
import es.cynotix.twolines.android.core.backup.BackupManager;
import es.cynotix.twolines.android.core.data.DataProvider;
import es.cynotix.twolines.android.core.model.Backup;
import es.cynotix.twolines.example.ExampleActivity;
import es.cynotix.twolines.example.ExampleApp;

/**
 * The list screen of the example client, with two lines saved: Line 2 is the current one.
 */
@RunWith(RobolectricTestRunner.class)
public class ListScreenTest {

	private ExampleApp app;
	private Preferences preferences;
	private File hostFolder;
	private ExampleActivity activity;
	private BackupsFragment fragment;
	private ListView list;
	/**
	 * Ids of the two saved lines, read from Preferences as the current line right after each save.
	 */
	private int first;
	private int second;

	@Before
	public void setUp() throws Exception {
		app = (ExampleApp) RuntimeEnvironment.getApplication();
		preferences = Preferences.getInstance(app);
		hostFolder = Tasks.hostFolder(app);
		// The file's text, "first" or "second", later shows which line is restored in the host
		// folder.
		Tasks.write(hostFolder, "account.xml", "first");
		BackupManager backupManager = (BackupManager) app.getSystemService(BackupManager.SERVICE);
		first = Tasks.saveLine(backupManager, preferences, "Line 1");
		preferences.resetCurrentLine();
		Tasks.write(hostFolder, "account.xml", "second");
		second = Tasks.saveLine(backupManager, preferences, "Line 2");

		activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		fragment = (BackupsFragment) activity.getSupportFragmentManager().findFragmentByTag(BackupsFragment.TAG);
		list = fragment.getListView();
		// Two lines plus the footer means the adapter must reach three items.
		awaitRows(2);
	}

	@After
	public void tearDown() throws Exception {
		// Only withoutRoot sets this property; while it is set, su is looked up in an empty folder
		// instead of on PATH.
		System.clearProperty("roottools.path");
		Tasks.forgetPreferences();
	}

	@Test
	public void rowsShowTheLinesNewestFirstWithTheCurrentOneActivated() {
		View row = list.getChildAt(0);
		assertEquals("Line 2", name(row));
		assertTrue(row.isActivated());
		String modified = ((TextView) row.findViewById(R.id.backup_modified)).getText().toString();
		assertTrue(modified, modified.startsWith("modified ") && modified.endsWith("ago"));
		assertEquals("Line 1", name(list.getChildAt(1)));
		assertFalse(list.getChildAt(1).isActivated());
		// Position 2 is the footer, which is a bare TextView rather than a backup row.
		assertEquals("Add a new Host App line", ((TextView) list.getChildAt(2)).getText().toString());
	}

	@Test
	public void tappingAnotherRowSwitchesToItsLine() throws Exception {
		click(1);
		File account = new File(hostFolder, "account.xml");
		// Polls up to 1000 rounds of about 10 ms each until all three conditions hold. exists()
		// comes before read because Files.readAllBytes throws on a missing file, and the && stops
		// that call while the file is absent.
		for (int i = 0; i < 1000 && !(preferences.getCurrentLine() == first && account.exists() && "first".equals(Tasks.read(hostFolder, "account.xml"))); i++) {
			Tasks.idle(10);
		}
		assertEquals("first", Tasks.read(hostFolder, "account.xml"));
		assertEquals(first, preferences.getCurrentLine());
	}

	@Test
	public void withoutRootATapShowsTheErrorAndKeepsTheLine() throws Exception {
		Tasks.withoutRoot(app);
		click(1);
		for (int i = 0; i < 1000 && ShadowToast.shownToastCount() == 0; i++) {
			Tasks.idle(10);
		}
		assertEquals("Root access was denied", ShadowToast.getTextOfLatestToast());
		// The host file still holds "second", so the failed tap left the current line in place.
		assertEquals("second", Tasks.read(hostFolder, "account.xml"));
	}

	@Test
	public void tappingTheFooterSavesTheActiveLineAndAddsANewOne() throws Exception {
		click(2);
		// The footer tap must both set the add-new-line flag and empty the host folder, so the
		// loop waits for both.
		for (int i = 0; i < 1000 && !(preferences.isAddNewLine() && hostFolder.list().length == 0); i++) {
			Tasks.idle(10);
		}
		assertEquals(0, hostFolder.list().length);
		assertTrue(preferences.isAddNewLine());
	}

	@Test
	public void theActionModeRenamesAndDeletesALine() throws Exception {
		longClick(0);
		clickMenuItem("Rename");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// A null text matches the first EditText found in the dialog.
		EditText input = Tasks.find(dialog.getWindow().getDecorView(), EditText.class, null);
		assertEquals("Line 2", input.getText().toString());
		input.setText("Work");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 1000 && !"Work".equals(name(list.getChildAt(0))); i++) {
			Tasks.idle(10);
		}
		assertEquals("Work", name(list.getChildAt(0)));

		longClick(1);
		clickMenuItem("Delete");
		awaitRows(1);
		assertEquals("Work", name(list.getChildAt(0)));
	}

	@Test
	public void reloadingClosesTheOldCursorAndRowsKeepTheirLineAfterScrolling() {
		for (int i = 3; i <= 16; i++) {
			Backup backup = new Backup();
			backup.setName("Line " + i);
			backup.setLastAccess(System.currentTimeMillis());
			DataProvider.get(app).insertData(backup);
		}
		Cursor shown = ((CursorAdapter) fragment.getListAdapter()).getCursor();
		fragment.refresh();
		awaitRows(16);
		// refresh() must swap in a new cursor and close the old one.
		assertTrue(shown.isClosed());
		for (int i = 0; i < 20; i++) {
			list.scrollListBy(-100);
			Tasks.idle(0);
		}

		assertEquals(0, list.getFirstVisiblePosition());
		for (int i = 0; i < list.getChildCount() && i < 16; i++) {
			// Each visible row's view id must equal its item id at that position.
			assertEquals(list.getItemIdAtPosition(i), list.getChildAt(i).getId());
		}
	}

	private void click(int position) {
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
	}

	private void longClick(int position) {
		// Calls the long-click listener directly; the Rename and Delete items used afterwards are
		// looked up in the activity's view tree.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position,
				list.getItemIdAtPosition(position));
	}

	private void clickMenuItem(String title) {
		Tasks.find(activity.getWindow().getDecorView(), TextView.class, title).performClick();
		Tasks.idle(0);
	}

	private void awaitRows(int count) {
		// The count + 1 accounts for the footer: awaitRows(2) waits for 3 items. After 1000 rounds
		// the loop gives up without failing, and the later assertions report the problem.
		for (int i = 0; i < 1000 && list.getAdapter().getCount() != count + 1; i++) {
			Tasks.idle(10);
		}
		// A last idle lets work posted to the main looper run before the rows are read.
		Tasks.idle(20);
	}

	private String name(View row) {
		return ((TextView) row.findViewById(R.id.backup_name)).getText().toString();
	}

}
