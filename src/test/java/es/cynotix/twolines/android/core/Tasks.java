package es.cynotix.twolines.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import es.cynotix.twolines.android.core.backup.BackupManager;
import es.cynotix.twolines.example.ExampleApp;

/**
 * The tasks hop between a background thread and the main looper: this listener records their
 * answers and idles the main looper until they come.
 */
public class Tasks implements BackupManager.OnFinishTaskListener, BackupManager.OnErrorListener {

	public final List<Integer> results = new ArrayList<Integer>();
	public final List<Integer> errors = new ArrayList<Integer>();

	@Override
	public void onFinishTask(int result) {
		results.add(result);
	}

	@Override
	public void onError(int taskCode) {
		errors.add(taskCode);
	}

	public int awaitResult() {
		await(results, 1);
		// Answers the latest result, not the first.
		return results.get(results.size() - 1);
	}

	public static void await(List<?> answers, int count) {
		// Waits at most 1000 rounds of at least 10 ms, about 10 s, then fails.
		for (int i = 0; i < 1000 && answers.size() < count; i++) {
			idle(10);
		}
		assertTrue("no answer from the task", answers.size() >= count);
	}

	public static void idle(long millis) {
		// The first idle runs posted work so a task can start. The sleep gives the background
		// thread time. The second idle delivers what it posted back meanwhile.
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Saves the active line under the name and answers its id.
	 */
	public static int saveLine(BackupManager backupManager, Preferences preferences, String name) {
		Tasks saved = new Tasks();
		backupManager.createBackupActiveLine(name, saved);
		// Setup fails unless the task answers 0.
		assertEquals(0, saved.awaitResult());
		// The id is read back from preferences, so this relies on the save making the new line
		// current.
		return preferences.getCurrentLine();
	}

	/**
	 * The host app's private folder, made new: it lies in Robolectric's temporary folder of the
	 * test, as the shell commands run as root on it.
	 */
	public static File hostFolder(ExampleApp app) {
		File hostFolder = new File(app.getHostAppPrivateDataFolder());
		// Refuses to create or write files outside Robolectric's temporary folder.
		assertTrue(hostFolder.getParentFile().getName().startsWith("robolectric-"));
		// mkdirs is true only if it created the folder, so the folder must not exist yet.
		assertTrue(hostFolder.mkdirs());
		return hostFolder;
	}

	/**
	 * RootTools finds no su from here on: its path is an empty folder in the test's temporary
	 * folder.
	 */
	public static void withoutRoot(ExampleApp app) throws Exception {
		File testFolder = new File(app.getApplicationInfo().dataDir).getParentFile();
		System.setProperty("roottools.path", Files.createTempDirectory(testFolder.toPath(), "path").toString());
	}

	public static void write(File folder, String path, String text) throws Exception {
		File file = new File(folder, path);
		// Missing parent folders are made. The text is written in the default charset but read
		// back as UTF-8, so it should stay ASCII.
		file.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}

	public static String read(File folder, String path) throws Exception {
		return new String(Files.readAllBytes(new File(folder, path).toPath()), "UTF-8");
	}

	/**
	 * The first view of the type in the tree, with the given text when it is not null.
	 */
	public static <T extends View> T find(View view, Class<T> type, String text) {
		// A text may be given only for TextView types, or the cast fails. The search is
		// depth-first, parent before children.
		if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Preferences is a process-wide singleton; each Robolectric test has a new application.
	 */
	public static void forgetPreferences() throws Exception {
		Field instance = Preferences.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clearing the static field makes getInstance build anew for the next test's application.
		instance.set(null, null);
	}
}
