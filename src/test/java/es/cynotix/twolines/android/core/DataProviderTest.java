package es.cynotix.twolines.android.core;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import es.cynotix.twolines.android.core.data.DataProvider;
import es.cynotix.twolines.android.core.model.Backup;

@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {

	@Test
	public void storesBackupsAndListsThemNewestFirst() {
		DataProvider dataProvider = DataProvider.get(RuntimeEnvironment.getApplication());
		dataProvider.insertData(backup("Line 1", 1000L));
		dataProvider.insertData(backup("Line 2", 2000L));

		Cursor cursor = dataProvider.fetchItems();
		assertEquals(2, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("Line 2", cursor.getString(cursor.getColumnIndex("name")));
		cursor.moveToNext();
		assertEquals("Line 1", cursor.getString(cursor.getColumnIndex("name")));
		cursor.close();
	}

	/**
	 * Created and last access get the same time, so the expected order holds whichever of the two
	 * the provider sorts by.
	 */
	private Backup backup(String name, long time) {
		Backup backup = new Backup();
		backup.setName(name);
		backup.setCreated(time);
		backup.setLastAccess(time);
		return backup;
	}
}
