/*
 * Base action mode callback that inflates the line actions menu when the mode starts;
 * onActionItemClicked is left to subclasses.
 */
package es.cynotix.twolines.core.android.utils;

import android.content.Context;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;

import es.cynotix.twolines.android.core.R;

/**
 * Puts the line actions (rename, delete) on the action mode; subclasses handle the clicks.
 */
public abstract class TwoLinesActionModeCallback implements ActionMode.Callback {

	/**
	 * Used only to build the MenuInflater.
	 */
	private Context context;

	public TwoLinesActionModeCallback(Context context) {
		this.context = context;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		new MenuInflater(context).inflate(R.menu.line_actions, menu);
		// Returning true lets the mode start; false would cancel it.
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// False tells the framework the menu was not changed, so nothing is redrawn.
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
	}
}
