package es.cynotix.twolines.core.android.utils;

import android.database.Cursor;

/**
 * Reads a column of the cursor's current row by its name.
 */
public class CursorUtils {

	public static String getString(Cursor cursor, String columnName) {
		// Reads the cursor's current row, so the cursor must already be positioned. An unknown
		// column name throws IllegalArgumentException instead of giving -1.
		return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
	}

	public static int getInt(Cursor cursor, String columnName) {
		return cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
	}

	public static long getLong(Cursor cursor, String columnName) {
		return cursor.getLong(cursor.getColumnIndexOrThrow(columnName));
	}
}
