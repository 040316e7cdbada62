/*
 * Owns the SQLite database "2lines" and its single backups table. A nested SQLiteOpenHelper
 * creates the table on first open and, when DATABASE_VERSION changes, drops and recreates it, so
 * every stored row is lost on upgrade. openReadable or openWritable must run before query, insert,
 * update, delete or deleteTableLines, because those use the db field directly and it is null until
 * then. The Tables, Columns and Indexes classes give the names and cursor positions the rest of
 * the code uses for this schema.
 */
package es.cynotix.twolines.android.core.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Adaptador para abrir, actualizar, operar con la base de datos sql lite
 */
public class DbAdapter {

	// ///////////////////////////////////////////////////////////////////////
	// Constants & Data //
	// ///////////////////////////////////////////////////////////////////////

	public static final String	DATABASE_NAME				= "2lines";

	/**
	 * Kept so the helper can be built on the first open rather than in the constructor.
	 */
	private final Context		context;

	private DatabaseHelper		dbHelper;
	/**
	 * Null until the first open; isOpen treats null as closed.
	 */
	private SQLiteDatabase		db;

	/**
	 * Raising this runs onUpgrade on existing installs, which wipes the table.
	 */
	private static final int	DATABASE_VERSION			= 1;

	// Create statements for the database:
	private static final String	DATABASE_CREATE_BACKUPS		= "create table "
																	+ Tables.BACKUPS
																	+ " (" +
																	Columns.ID
																	+ " integer primary key autoincrement, "
																	+
																	Columns.Items.NAME
																	+ " text, " +
																	Columns.Items.CREATED
																	+ " number, "
																	+
																	Columns.Items.LAST_ACCESS
																	+ " number, "
																	+
																	Columns.Items.PHONE
																	+ " text);";

	// ///////////////////////////////////////////////////////////////////////
	// Helper Classes //
	// ///////////////////////////////////////////////////////////////////////

	/**
	 * Clase para que podamos invocar ciertas funcionalidades.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE_BACKUPS);
		}

		/**
		 * No migration is done: the old table is dropped and rebuilt empty.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i(getClass().getName(), "Upgrading database from version "
					+ Integer.toString(oldVersion) + " to " + newVersion
					+ ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS " + Tables.BACKUPS);
			onCreate(db);
		}
	}

	// ///////////////////////////////////////////////////////////////////////
	// Public API //
	// ///////////////////////////////////////////////////////////////////////

	public DbAdapter(Context ctx) {
		context = ctx;
	}

	/**
	 * The helper is created once and reused; when the database was closed but a helper exists, the
	 * helper is closed first so the next get call opens a fresh database object.
	 */
	public DbAdapter openReadable() throws SQLException {
		if (!isOpen()) {
			if (dbHelper != null) {
				dbHelper.close();
			} else {
				dbHelper = new DatabaseHelper(context);
			}
			db = dbHelper.getReadableDatabase();
		}
		return this;
	}

	/**
	 * Same steps as openReadable but asks the helper for a writable database, which inserts,
	 * updates and deletes need.
	 */
	public DbAdapter openWritable() throws SQLException {
		if (!isOpen()) {
			if (dbHelper != null) {
				dbHelper.close();
			} else {
				dbHelper = new DatabaseHelper(context);
			}
			db = dbHelper.getWritableDatabase();
		}
		return this;
	}

	/**
	 * The db reference is kept, so afterwards isOpen returns false through db.isOpen and a later
	 * open call reopens it.
	 */
	public void close() {
		if (dbHelper != null && db != null) {
			dbHelper.close();
			db.close();
		}
	}

	public boolean isOpen() {
		if (db != null && db.isOpen()) {
			return true;
		}
		return false;
	}

	/**
	 * Only the backups table is reset; the database file itself stays.
	 */
	public void deleteDb() {
		deleteTableLines();
	}

	/**
	 * Drops and recreates the table, so all rows are gone and autoincrement ids start again; needs
	 * an open writable database.
	 */
	public void deleteTableLines() {
		db.execSQL("DROP TABLE IF EXISTS " + Tables.BACKUPS);
		db.execSQL(DATABASE_CREATE_BACKUPS);
	}

	/**
	 * Always asks for distinct rows with all columns (null projection), so cursor column positions
	 * follow the create statement.
	 */
	public Cursor query(String table, String selection,
			String[] selectionArgs,
			String groupBy, String having,
			String orderBy, String limit) throws SQLException {
		return db.query(true, table, null, selection,
				selectionArgs, groupBy, having,
				orderBy, limit);
	}

	public long insertBackup(ContentValues values) {
		return db.insert(Tables.BACKUPS, null, values);
	}

	/**
	 * Updates only the row whose _id matches; returns the count of rows changed.
	 */
	public int updateBackup(long id, ContentValues values) {
		return db.update(Tables.BACKUPS, values, Columns.ID + "= ?",
				new String[] { id + "" });
	}

	/**
	 * Returns 1 when the row existed and 0 otherwise, since _id is unique.
	 */
	public int deleteBackup(long id) {
		return db.delete(Tables.BACKUPS, Columns.ID + "= ?",
				new String[] { id + "" });
	}

	// /////////////////////////////////////////////////////////////////////////
	// Tables & Columns //
	// ///////////////////////////////////////////////////////////////////////

	public final static class Tables {
		public static final String	BACKUPS	= "backups";
	}

	public final static class Columns {
		/**
		 * Android's CursorAdapter expects a column named _id, which this primary key provides.
		 */
		public static final String	ID	= "_id";

		public final static class Items {
			public static final String	NAME		= "name";
			public static final String	CREATED		= "created";
			public static final String	LAST_ACCESS	= "last_access";
			public static final String	PHONE		= "phone";
		}
	}

	// //////////////////////////////
	// Indexes //
	// //////////////////////////////
	public final static class Indexes {
		/**
		 * Cursor column positions for a query with null projection, matching the order of the
		 * create statement; _id sits at 0.
		 */
		public final static class Items {
			public final static int NAME				= 1;
			public final static int CREATED				= 2;
			public final static int LAST_ACCESS			= 3;
			public final static int PHONE				= 4;
		}
	}
}
