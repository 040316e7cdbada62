/*
 * Loads the backup items cursor from DataProvider in call() and, in onSuccess, swaps it into the
 * adapter with changeCursor, which also closes the previous cursor. With a null adapter the new
 * cursor is not attached anywhere.
 */
package es.cynotix.twolines.android.core.asynctask;

import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;

import es.cynotix.twolines.android.core.data.DataProvider;
import es.cynotix.twolines.core.android.utils.SafeAsyncTask;

public class LoadBackupsTask extends SafeAsyncTask<Cursor> {

	private DataProvider dataProvider;
	private CursorAdapter adapter;

	public LoadBackupsTask(DataProvider dataProvider, CursorAdapter adapter) {
		super();
		this.adapter = adapter;
		this.dataProvider = dataProvider;
	}

	@Override
	protected void onSuccess(Cursor result) throws Exception {

		if (adapter != null) {
			adapter.changeCursor(result);
		}
		super.onSuccess(result);
	}

	@Override
	public Cursor call() throws Exception {
		return dataProvider.fetchItems();
	}
}
