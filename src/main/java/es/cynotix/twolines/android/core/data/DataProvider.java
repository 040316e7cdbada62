/*
 * Maps Backup objects to and from rows of the backups table through a DbAdapter. The constructor
 * opens the database writable, so the other methods can be used straight away; close releases it
 * and open reopens it. The shared instance is found through getSystemService with SERVICE, in the
 * same way as AssetManager.
 */
package es.cynotix.twolines.android.core.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import es.cynotix.twolines.android.core.data.DbAdapter.Columns;
import es.cynotix.twolines.android.core.data.DbAdapter.Tables;
import es.cynotix.twolines.android.core.model.Backup;

/**
 * Clase a través de la cual operaremos con la tabla 'backups'
 *
 */
public class DataProvider {

	public static final String	SERVICE	= "es.cynotix.twolinescore.android.DataProvider.SERVICE";

	private DbAdapter			dbAdapter;

	/**
	 * Abrimos la base de datos.
	 * 
	 * @param context
	 */
	public DataProvider(Context context) {
		dbAdapter = new DbAdapter(context);
		if (!dbAdapter.isOpen()) {
			dbAdapter.openWritable();
		}
	}

	public void close() {
		dbAdapter.close();
	}

	/**
	 * Reopens the database after close; does nothing if it is still open.
	 */
	public void open() {
		if (!dbAdapter.isOpen()) {
			dbAdapter.openWritable();
		}
	}

	public static DataProvider get(Context context) {
		DataProvider dataProvider = (DataProvider) context
				.getSystemService(SERVICE);
		if (dataProvider == null) {
			dataProvider = (DataProvider) context.getApplicationContext()
					.getSystemService(SERVICE);
			if (dataProvider == null) {
				throw new IllegalStateException("DataProvider not available");
			}
		}
		return dataProvider;
	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails; the phone
	 * column is left null.
	 */
	public long insertData(Backup backup) {
		ContentValues values = new ContentValues();
		values.put(Columns.Items.NAME, backup.getName());
		values.put(Columns.Items.CREATED, backup.getCreated());
		values.put(Columns.Items.LAST_ACCESS, backup.getLastAccess());
		return dbAdapter.insertBackup(values);
	}

	public int deleteData(Backup backup) {
		return dbAdapter.deleteBackup(backup.getId());
	}

	/**
	 * All backups, newest first, since ids autoincrement.
	 */
	public Cursor fetchItems() {
		return dbAdapter.query(Tables.BACKUPS, null, null, null, null,
				Columns.ID + " DESC",
				null);
	}

	/**
	 * Yields at most one row because _id is the primary key, so the sort order has no effect; the
	 * id is bound as a string argument.
	 */
	public Cursor fetchItem(long id) {
		return dbAdapter.query(Tables.BACKUPS, Columns.ID + "= ?",
				new String[] { id + "" }, null, null, Columns.Items.CREATED
						+ " DESC", null);
	}

	public int updateBackup(Backup backup) {
		ContentValues values = new ContentValues();
		// An empty or null name is skipped so it does not overwrite the stored name, while the
		// last access time is always written.
		if (!TextUtils.isEmpty(backup.getName()))
			values.put(Columns.Items.NAME, backup.getName());
		values.put(Columns.Items.LAST_ACCESS, backup.getLastAccess());
		// Returns the number of rows changed, 0 when no backup has that id.
		return dbAdapter.updateBackup(backup.getId(),
				values);
	}

}
