/*
 * Stores app state in the default shared preferences: the current line id, a counter for the next
 * line number and a root-access flag. The single instance keeps the preferences of whichever
 * context first asks for it, and each setter commits its edit before returning. The current line
 * key also carries a mode: -1 means a new line is being added and -2 that the current line was
 * deleted.
 */
package es.cynotix.twolines.android.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

/**
 * <p>
 * Facade for the preferences.
 * </p>
 * Singleton class
 * 
 */
public class Preferences {

	private SharedPreferences preferences;

	private static Preferences instance;

	/**
	 * Read back as 1 while the key was never stored, so the first addNextLine call stores 2.
	 */
	private static final int NEXT_LINE_NUMBER_DEFAULT = 1;
	private static final String NEXT_LINE_NUMBER = "next_line_number";

	/**
	 * Negative markers kept under the current line key; isAddNewLine and isDeletedCurrentLine
	 * compare against them.
	 */
	private static final int CURRENT_LINE_DEFAULT = -1;
	private static final int CURRENT_LINE_DELETED = -2;

	private static final String CURRENT_LINE = "current_line";
	private static final String ROOT_ACCESS = "root_access";
	private static final boolean ROOT_ACCESS_DEFAULT = false;

	private Preferences(Context context) {
		super();
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static Preferences getInstance(Context context) {
		if (instance == null) {
			// Later calls return this instance and ignore their context.
			instance = new Preferences(context);
		}
		return instance;
	}

	public int getCurrentLine() {
		return preferences.getInt(CURRENT_LINE, CURRENT_LINE_DEFAULT);
	}

	public void setCurrentLine(int currentLine) {
		Editor editor = preferences.edit();
		editor.putInt(CURRENT_LINE, currentLine);
		// commit writes synchronously; its boolean result is not checked.
		editor.commit();
	}

	public int getNextLine() {
		return preferences.getInt(NEXT_LINE_NUMBER, NEXT_LINE_NUMBER_DEFAULT);
	}

	public void addNextLine() {
		Editor editor = preferences.edit();
		// Reads the stored value and writes it plus one, e.g. 1 becomes 2.
		editor.putInt(NEXT_LINE_NUMBER, getNextLine() + 1);
		editor.commit();
	}

	public boolean hasRootAccess() {
		return preferences.getBoolean(ROOT_ACCESS, ROOT_ACCESS_DEFAULT);
	}

	public void setRootAccess(boolean rootAccess) {
		Editor editor = preferences.edit();
		editor.putBoolean(ROOT_ACCESS, rootAccess);
		editor.commit();
	}

	public void resetCurrentLine() {
		Editor editor = preferences.edit();
		editor.putInt(CURRENT_LINE, CURRENT_LINE_DEFAULT);
		editor.commit();
	}

	public void deleteCurrentLine() {
		Editor editor = preferences.edit();
		editor.putInt(CURRENT_LINE, CURRENT_LINE_DELETED);
		editor.commit();
	}

	public boolean isDeletedCurrentLine() {
		return getCurrentLine() == CURRENT_LINE_DELETED;
	}

	public boolean isAddNewLine() {
		return getCurrentLine() == CURRENT_LINE_DEFAULT;
	}
}
