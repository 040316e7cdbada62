/*
 * setUp puts two host files in separate subfolders, reads archives from the external storage
 * folder as <line id>.tar and registers the Tasks instance as the error listener. Each test starts
 * manager operations and waits on Tasks for their result codes or error codes. It then checks the
 * host files, the archives and their entries through the system tar, the rows through DataProvider
 * and the current-line state in Preferences.
 */
package es.cynotix.twolines.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.TreeSet;

import es.cynotix.twolines.android.core.backup.BackupManager;
import es.cynotix.twolines.android.core.data.DataProvider;
import es.cynotix.twolines.android.core.model.Backup;
import es.cynotix.twolines.example.ExampleApp;

/**
 * The line operations through the application's BroadcastBackupManager, BackupManagerImpl and root
 * shell. The host app's private folder is a fresh folder in Robolectric's temporary folder of the
 * test, and its process name matches no process.
 */
@RunWith(RobolectricTestRunner.class)
public class LineOperationsTest {

	private ExampleApp app;
	private BackupManager backupManager;
	private Preferences preferences;
	private DataProvider dataProvider;
	private File hostFolder;
	private File backupFolder;
	/**
	 * Collects every result and error in order. Tests that read a second result wait for two with
	 * Tasks.await and take get(1).
	 */
	private Tasks tasks = new Tasks();

	@Before
	public void setUp() throws Exception {
		app = (ExampleApp) RuntimeEnvironment.getApplication();
		hostFolder = Tasks.hostFolder(app);
		Tasks.write(hostFolder, "shared_prefs/account.xml", "first account");
		Tasks.write(hostFolder, "databases/messages.db", "first messages");
		// Archives land in this folder, named by line id with a .tar suffix.
		backupFolder = Environment.getExternalStorageDirectory();
		backupManager = (BackupManager) app.getSystemService(BackupManager.SERVICE);
		backupManager.setOnErrorListener(tasks);
		preferences = Preferences.getInstance(app);
		dataProvider = DataProvider.get(app);
	}

	@After
	public void tearDown() throws Exception {
		System.clearProperty("roottools.path");
		Tasks.forgetPreferences();
	}

	@Test
	public void savingTheActiveLineStoresANewLineAndArchivesItAgainLater() throws Exception {
		backupManager.createBackupActiveLine("Line 1", tasks);
		assertEquals(0, tasks.awaitResult());

		int id = preferences.getCurrentLine();
		File archive = new File(backupFolder, id + ".tar");
		Cursor row = row(id);
		assertEquals("Line 1", row.getString(row.getColumnIndex("name")));
		// The stored last access equals the archive file's modification time.
		assertEquals(archive.lastModified(), row.getLong(row.getColumnIndex("last_access")));
		// tar stores paths without their leading slash, so the expected entry drops the first
		// character of the host path.
		assertTrue(entries(archive).contains(hostFolder.getPath().substring(1) + "/databases/messages.db"));

		Tasks.write(hostFolder, "files/new.txt", "later");
		// Saving again for the same current line ignores the name, rewrites the same archive with
		// the new file and keeps one row.
		backupManager.createBackupActiveLine("ignored", tasks);
		Tasks.await(tasks.results, 2);
		assertEquals(Integer.valueOf(0), tasks.results.get(1));
		assertTrue(entries(archive).contains(hostFolder.getPath().substring(1) + "/files/new.txt"));
		assertEquals(1, dataProvider.fetchItems().getCount());
	}

	@Test
	public void savingAnswersAtOnceForADeletedLineAndRefusesANewLineWithoutName() {
		preferences.deleteCurrentLine();
		backupManager.createBackupActiveLine("Line 1", tasks);
		// Checked without waiting: for a deleted current line the 0 arrives during the call.
		assertEquals(Arrays.asList(0), tasks.results);

		preferences.resetCurrentLine();
		Tasks unnamed = new Tasks();
		// After a reset the save would make a new line, and an empty name answers -6 with no row
		// and no archive written.
		backupManager.createBackupActiveLine("", unnamed);
		assertEquals(-6, unnamed.awaitResult());
		assertEquals(0, dataProvider.fetchItems().getCount());
		assertEquals(0, backupFolder.list().length);
	}

	@Test
	public void addingANewLineEmptiesThePrivateFolder() throws Exception {
		int first = Tasks.saveLine(backupManager, preferences, "Line 1");

		// Adding a line keeps the first archive, empties the host folder and sets the add-new-line
		// flag.
		backupManager.addNewLine(tasks);
		assertEquals(0, tasks.awaitResult());

		assertEquals(0, hostFolder.list().length);
		assertTrue(preferences.isAddNewLine());
		assertTrue(new File(backupFolder, first + ".tar").exists());
	}

	@Test
	public void switchingLinesRestoresTheLinesFilesAndAnswersAMissingArchive() throws Exception {
		int first = Tasks.saveLine(backupManager, preferences, "Line 1");
		Tasks added = new Tasks();
		// The second line's files are the first line's files plus other.xml.
		backupManager.addNewLine(added);
		added.awaitResult();
		Tasks.write(hostFolder, "shared_prefs/other.xml", "second account");
		int second = Tasks.saveLine(backupManager, preferences, "Line 2");

		backupManager.changeLine(first, tasks);
		assertEquals(0, tasks.awaitResult());

		assertEquals(first, preferences.getCurrentLine());
		// The restored folder holds only the first line's files; other.xml from the second line is
		// gone.
		assertEquals(new TreeSet<String>(Arrays.asList("databases/messages.db", "shared_prefs/account.xml")), files());
		assertEquals("first account", Tasks.read(hostFolder, "shared_prefs/account.xml"));
		assertTrue(new File(backupFolder, second + ".tar").exists());

		Backup unsaved = new Backup();
		unsaved.setName("Line 3");
		// A row with no archive behind it answers -1 when switched to.
		backupManager.changeLine((int) dataProvider.insertData(unsaved), tasks);
		Tasks.await(tasks.results, 2);
		assertEquals(Integer.valueOf(-1), tasks.results.get(1));
	}

	@Test
	public void switchingToALegacyArchiveRestoresItAndRemovesIt() throws Exception {
		int first = Tasks.saveLine(backupManager, preferences, "Line 1");
		// gzip replaces the .tar with a .tar.gz, leaving only the legacy archive for the restore
		// to find.
		assertEquals(0, new ProcessBuilder("gzip", new File(backupFolder, first + ".tar").getPath()).start().waitFor());
		File legacy = new File(backupFolder, first + ".tar.gz");
		assertTrue(legacy.exists());
		Tasks.write(hostFolder, "shared_prefs/account.xml", "changed");

		backupManager.changeLine(first, tasks);
		assertEquals(0, tasks.awaitResult());

		assertEquals("first account", Tasks.read(hostFolder, "shared_prefs/account.xml"));
		assertFalse(legacy.exists());
		assertEquals(first, preferences.getCurrentLine());
	}

	@Test
	public void renamingALineKeepsTheStoredNameWhenTheNewOneIsEmpty() throws Exception {
		int first = Tasks.saveLine(backupManager, preferences, "Line 1");

		backupManager.renameLine(first, "Work", tasks);
		assertEquals(0, tasks.awaitResult());
		assertEquals("Work", row(first).getString(row(first).getColumnIndex("name")));

		// Renaming to an empty name still ends the task, but the stored name stays Work.
		backupManager.renameLine(first, "", tasks);
		Tasks.await(tasks.results, 2);
		assertEquals("Work", row(first).getString(row(first).getColumnIndex("name")));
	}

	@Test
	public void removingTheCurrentLineDeletesItsArchiveAndRow() throws Exception {
		int first = Tasks.saveLine(backupManager, preferences, "Line 1");

		// Removing the current line deletes its archive and row and marks the current line as
		// deleted.
		backupManager.removeAppBackupFiles(first, tasks);
		assertEquals(0, tasks.awaitResult());

		assertFalse(new File(backupFolder, first + ".tar").exists());
		assertEquals(0, row(first).getCount());
		assertTrue(preferences.isDeletedCurrentLine());
	}

	@Test
	public void withoutRootEveryOperationReportsTheErrorAndStops() throws Exception {
		int first = Tasks.saveLine(backupManager, preferences, "Line 1");
		// After root is turned off, each of the four operations must report error_no_root_access
		// and give no result.
		Tasks.withoutRoot(app);

		backupManager.createBackupActiveLine("Line 2", tasks);
		backupManager.addNewLine(tasks);
		backupManager.changeLine(first, tasks);
		backupManager.removeAppBackupFiles(first, tasks);
		Tasks.await(tasks.errors, 4);
		// The 200 ms idle gives any late result time to arrive before checking that none came; the
		// files and archive stay untouched.
		Tasks.idle(200);

		assertEquals(Arrays.asList(R.string.error_no_root_access, R.string.error_no_root_access,
				R.string.error_no_root_access, R.string.error_no_root_access), tasks.errors);
		assertTrue(tasks.results.isEmpty());
		assertEquals("first account", Tasks.read(hostFolder, "shared_prefs/account.xml"));
		assertTrue(new File(backupFolder, first + ".tar").exists());
	}

	@Test
	public void startingTheHostAppOpensItsLaunchActivity() {
		// A fake launcher activity is registered so startApp can find the host app's launch
		// activity; its 0 arrives during the call.
		ComponentName launcher = new ComponentName("com.example.hostapp", "com.example.hostapp.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);

		backupManager.startApp(tasks);

		assertEquals(Arrays.asList(0), tasks.results);
		assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
	}

	/**
	 * The cursor is moved to the first row; getCount is 0 once the row is removed.
	 */
	private Cursor row(int id) {
		Cursor cursor = dataProvider.fetchItem(id);
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * Lists names two levels deep as folder/name, matching how setUp writes files.
	 */
	private TreeSet<String> files() throws Exception {
		TreeSet<String> files = new TreeSet<String>();
		for (File folder : hostFolder.listFiles()) {
			for (String name : folder.list()) {
				files.add(folder.getName() + "/" + name);
			}
		}
		return files;
	}

	private TreeSet<String> entries(File archive) throws Exception {
		// Runs the system tar to list the archive and splits its output into one entry per line.
		Process tar = new ProcessBuilder("tar", "-tf", archive.getPath()).start();
		TreeSet<String> entries = new TreeSet<String>(Arrays.asList(
				es.cynotix.twolines.core.android.utils.Utils.convertStreamToString(tar.getInputStream()).split("\n")));
		tar.waitFor();
		return entries;
	}
}
