/*
 * On each widget update it starts UpdateSwitchWidgetService and sets no views itself.
 */
package es.cynotix.twolines.android.core.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import es.cynotix.twolines.android.core.service.UpdateSwitchWidgetService;

/**
 * The widget with the current line; the service fills it in.
 */
public class SwitchWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// The intent carries no widget ids; appWidgetIds only goes to the superclass call.
		context.startService(new Intent(context, UpdateSwitchWidgetService.class));
	}
}
