/*
 * Lists the stored lines with a footer row for adding another and passes the user's choices to the
 * OnBackupClick listener set by the host. A tap on a row other than the current line switches to
 * it, a tap on the footer adds a line, and a long press opens an action mode offering rename and
 * delete. The host must call setBackupClick before any click and initList once the view exists;
 * refresh then reloads the list through LoadBackupsTask. Preferences and Instrumentation are
 * fetched in onActivityCreated, so the listeners depend on that having run.
 */
package es.cynotix.twolines.android.core.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import es.cynotix.twolines.android.core.Instrumentation;
import es.cynotix.twolines.android.core.Preferences;
import es.cynotix.twolines.android.core.R;
import es.cynotix.twolines.android.core.TwoLinesCoreApp;
import es.cynotix.twolines.android.core.adapter.BackupsCursorAdapter;
import es.cynotix.twolines.android.core.asynctask.LoadBackupsTask;
import es.cynotix.twolines.android.core.clientassets.AssetManager;
import es.cynotix.twolines.android.core.data.DataProvider;
import es.cynotix.twolines.android.core.service.UpdateSwitchWidgetService;
import es.cynotix.twolines.core.android.utils.TwoLinesActionModeCallback;

import java.util.ArrayList;
import java.util.List;

public class BackupsFragment extends ListFragment {
	public static final String TAG = "BackupsFragment";

	/**
	 * onChangeLine and onRenameLine receive the row view's id, while onRemoveLine receives the
	 * adapter's item id cast to int.
	 */
	public interface OnBackupClick {
		public void onChangeLine(int lineNumber);

		public void onAddNewLine();

		public void onRemoveLine(int lineNumber);

		public void onRenameLine(int lineNumber, String newName);
	}

	private OnBackupClick onBackupClick;

	private TextView emptyListViewText;
	private Preferences preferences;
	private Instrumentation instrumentation;

	private AssetManager assetManager;

	/**
	 * Non-null while the long-press action mode is open; the listeners check it to block line
	 * changes and a second mode.
	 */
	private ActionMode actionMode;

	public void setBackupClick(OnBackupClick onBackupClick) {
		this.onBackupClick = onBackupClick;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		assetManager = AssetManager.getInstance(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.two_lines_fragment, container, false);
		emptyListViewText = (TextView) rootView.findViewById(android.R.id.empty);
		return rootView;
	}

	public void showEmptyListMessage(int resource) {
		String message = getString(resource);
		showEmptyListMessage(message);
	}

	public void showEmptyListMessage(String message) {
		// Calls made before onCreateView found the empty view are ignored.
		if (emptyListViewText != null) {
			emptyListViewText.setText(message);
		}

	}

	private void initDefaultEmptyText() {

		// Link movement together with Html.fromHtml makes the URL in the empty-list message
		// tappable.
		emptyListViewText.setMovementMethod(LinkMovementMethod.getInstance());
		String url = getString(R.string.root_device_query_url);
		String text = getString(R.string.empty_list_text_default, url);
		Linkify.addLinks(emptyListViewText, Linkify.WEB_URLS);
		emptyListViewText.setText(Html.fromHtml(text));

	}

	public void initList() {
		// Rows highlighted by the action mode; both listeners share it and onDestroyActionMode
		// empties it.
		final List<View> selectedView = new ArrayList<View>();

		final ListView listview = getListView();
		TextView addNewLineView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.last_row_add_backup, listview, false);

		String appName = getString(assetManager.getHostAppNameRes());
		addNewLineView.setText(getString(R.string.add_line, appName));

		// The footer comes after the adapter rows, so its position equals the adapter count, e.g.
		// with 3 rows it sits at position 3; both listeners use this to tell it apart.
		listview.addFooterView(addNewLineView);

		// Starts without a cursor; refresh supplies the data.
		setListAdapter(new BackupsCursorAdapter(getActivity(), null));

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (TwoLinesCoreApp.debug){
				Log.i(getClass().getName(), "onItemClick on item " + id); }

				// Taps during action mode or on the current line take the else branch. The
				// footer's id is -1 under ListView's header-footer wrapper, the same value
				// Preferences stores while a new line is being added, so in that state a footer
				// tap also lands there.
				if (actionMode == null && id != preferences.getCurrentLine()) {
					if (position == getListAdapter().getCount()) {
						if (TwoLinesCoreApp.debug){
						Log.i(getClass().getName(), "onItemClick at ADD NEW LINE"); }
						instrumentation.sendEvent(R.string.category_user, R.string.action_add_line);
						onBackupClick.onAddNewLine();
					} else {
						instrumentation.sendEvent(R.string.category_user, R.string.action_change_line);
						onBackupClick.onChangeLine(view.getId());
					}

				} else {

					// Keeps the first long-pressed row shown as selected after a tap that changes
					// nothing.
					if (selectedView != null && selectedView.size() > 0) {
						selectedView.get(0).setSelected(true);
					}

				}
			}

		});

		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adapter, final View view, final int position, final long id) {

				// The footer returns true, consuming the long press so no action mode starts for
				// it.
				if (position != getListAdapter().getCount()) {
					// While a mode is already open the long press is left unconsumed and nothing
					// new starts.
					if (actionMode != null) {
						return false;
					}
					instrumentation.sendEvent(R.string.category_user, R.string.action_action_mode_start);
					actionMode = ((ActionBarActivity) getActivity()).startSupportActionMode(new TwoLinesActionModeCallback(getActivity()) {

						@Override
						public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

							boolean result = false;

							if (item.getItemId() == R.id.menu_rename) {
								instrumentation.sendEvent(R.string.category_user, R.string.action_rename_line);
								TextView nameTextView = (TextView) view.findViewById(R.id.backup_name);
								// Pre-fills the dialog with the row's shown name, or with nothing
								// when the row has no name view.
								String text = ( nameTextView != null ? String.valueOf(nameTextView.getText()) : "");
								showRenameDialog(view.getId() ,text);

								result = true;

							} else if (item.getItemId() == R.id.menu_delete) {
								instrumentation.sendEvent(R.string.category_user, R.string.action_remove_line);
								// Delete uses the adapter id, whereas rename uses the row view's
								// id.
								onBackupClick.onRemoveLine((int) id);
								result = true;

							} else {
								result = false;
							}
							return result;
						}

						@Override
						public void onDestroyActionMode(ActionMode mode) {
							instrumentation.sendEvent(R.string.category_user, R.string.action_action_mode_done);
							super.onDestroyActionMode(mode);

							// Unhighlights every row selected during the mode and clears
							// actionMode so taps switch lines again.
							for (View view : selectedView) {
								view.setSelected(false);
							}
							selectedView.clear();
							actionMode = null;
						}
					});
					// Highlighted after the mode starts; false still leaves the long press
					// unconsumed.
					view.setSelected(true);
					selectedView.add(view);
					return false;

				} else {
					return true;
				}
			}
		});

	}

	public void refresh() {

		if (actionMode != null) {
			// Finishing the mode runs onDestroyActionMode, which clears the highlighted rows
			// before the reload.
			actionMode.finish();
		}

		// Uses a new DataProvider built on the activity rather than the application's instance,
		// and hands the task the list's adapter to fill.
		new LoadBackupsTask(new DataProvider(getActivity()), (CursorAdapter) this.getListAdapter()).execute();

	}

	private void showRenameDialog(final int backupID, String name) {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		alert.setTitle(getString(R.string.menu_rename));
		final EditText input = new EditText(getActivity());
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		input.setFocusable(true);
		// Padding is given in pixels, not density-independent units.
		input.setPadding(20, 20, 20, 20);
		if (!TextUtils.isEmpty(name)) {
			input.setText(name);
		}
		input.requestFocus();
		alert.setView(input);

		alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Sends the text as typed; an empty or unchanged name still reaches the host.
				onBackupClick.onRenameLine(backupID, input.getText().toString());
			}
		});

		alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				instrumentation.sendEvent(R.string.category_user, R.string.action_cancel_rename);
				dialog.cancel();
			}
		});

		alert.show();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initDefaultEmptyText();
		instrumentation = Instrumentation.getInstance(getActivity());
		preferences = Preferences.getInstance(getActivity());
		// Reports a widget click only when the launching intent carries the widget-click extra set
		// to true.
		if (getActivity().getIntent() != null && getActivity().getIntent().getBooleanExtra(UpdateSwitchWidgetService.EXTRA_ON_WIDGET_CLICK, false)) {
			instrumentation.sendEvent(R.string.category_user, R.string.action_widget_click);
		}
		// Keeps this fragment instance, with its listener and action mode, across configuration
		// changes.
		setRetainInstance(true);

	}

}
