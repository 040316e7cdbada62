/*
 * Builds ExampleActivity under Robolectric and prints its main screen. It waits for the list
 * adapter to get a cursor, then prints each row's name and modified text, with the activated row
 * marked by an asterisk. It also prints the adapter's last item in brackets and the empty view's
 * text when that view is visible.
 */
package es.cynotix.twolines.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import es.cynotix.twolines.android.core.R;
import es.cynotix.twolines.android.core.activities.BackupsFragment;

/**
 * The example's start: Robolectric starts ExampleApp and ExampleActivity as Android would, and this
 * prints what the main screen shows. Run it with: mvn -q test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void showMainScreen() throws Exception {
		ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		BackupsFragment fragment = (BackupsFragment) activity.getSupportFragmentManager().findFragmentByTag(BackupsFragment.TAG);
		// Polls at most 500 times, 10 ms apart (about five seconds), and idles the main looper so
		// the cursor loaded off the main thread can be delivered.
		for (int i = 0; i < 500 && ((CursorAdapter) fragment.getListAdapter()).getCursor() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// One more idle runs anything that was posted after the cursor arrived.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("== Main screen of ExampleActivity ==");
		ListView list = fragment.getListView();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView name = (TextView) row.findViewById(R.id.backup_name);
			// Children without a backup_name view are skipped.
			if (name != null) {
				TextView modified = (TextView) row.findViewById(R.id.backup_modified);
				System.out.println((row.isActivated() ? "* " : "  ") + name.getText() + " - " + modified.getText());
			}
		}
		// The adapter's last position is built through getView and read as a plain TextView,
		// separate from the named rows.
		System.out.println("[" + ((TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getText() + "]");
		TextView empty = (TextView) activity.findViewById(android.R.id.empty);
		if (empty.getVisibility() == View.VISIBLE) {
			System.out.println(empty.getText());
		}
	}
}
