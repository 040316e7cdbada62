/*
 * Refreshes every home-screen widget of SwitchWidgetProvider with the name of the current line,
 * the client's app icon and a click that opens the client's main activity. onCreate gathers the
 * shared DataProvider, Preferences, AppWidgetManager and AssetManager once; each start command
 * then reads the backups row whose id Preferences holds as the current line and pushes the same
 * views to all widgets. The work runs on the calling thread inside onStartCommand, and binding is
 * not supported.
 */
package es.cynotix.twolines.android.core.service;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import es.cynotix.twolines.android.core.Preferences;
import es.cynotix.twolines.android.core.R;
import es.cynotix.twolines.android.core.TwoLinesCoreApp;
import es.cynotix.twolines.android.core.clientassets.AssetManager;
import es.cynotix.twolines.android.core.data.DataProvider;
import es.cynotix.twolines.android.core.data.DbAdapter;
import es.cynotix.twolines.android.core.widget.SwitchWidgetProvider;
import es.cynotix.twolines.core.android.utils.CursorUtils;

public class UpdateSwitchWidgetService extends Service {

	/**
	 * This extra should be put and read with {@link Boolean}s and indicates
	 * that the user has clicked the widget.
	 */
	public static final String	EXTRA_ON_WIDGET_CLICK	= "es.cynotix.android.extra.ON_WIDGET_CLICK";

	private AppWidgetManager	appWidgetManager;
	private DataProvider		dataProvider;
	private Preferences			preferences;
	private AssetManager		assetManager;

	@Override
	public void onCreate() {
		super.onCreate();

		// The application context is used for every lookup; DataProvider.get and
		// AssetManager.getInstance throw if their service is not found, so the service then fails
		// to start.
		final Context context = getApplicationContext();
		dataProvider = DataProvider.get(context);
		preferences = Preferences.getInstance(context);
		appWidgetManager = AppWidgetManager.getInstance(context);
		assetManager = AssetManager.getInstance(context);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {

		if (TwoLinesCoreApp.debug) {
			Log.i(getClass().getName(), "onStartCommand");
		}

		// Empty when no widget is placed; the loop then does nothing, though the database is still
		// read.
		final int[] allWidgetIds = getAllWidgetIds();
		final Cursor cursor = dataProvider.fetchItem(preferences.getCurrentLine());
		// Shown as the widget text when no backup row has the current line id.
		String currentLineName = "";
		// The cursor is read once here and then closed.
		if (cursor != null && cursor.moveToFirst()) {
			currentLineName = CursorUtils.getString(cursor, DbAdapter.Columns.Items.NAME);
		}
		if (cursor != null) {
			cursor.close();
		}
		for (int widgetId : allWidgetIds) {

			if (TwoLinesCoreApp.debug) {
				Log.i(getClass().getName(), "updateAppWidget: widgetId = " + widgetId + ", currentLine = "
						+ currentLineName);
			}

			// A new RemoteViews per widget fully replaces what the widget showed before, so text,
			// icon and click must all be set each time.
			final RemoteViews remoteViews = new RemoteViews(getApplicationContext()
					.getPackageName(),
					R.layout.widget_layout);
			remoteViews.setTextViewText(R.id.widget_current_line, currentLineName);
			// Resource id 0 when the client never set its icon.
			remoteViews.setImageViewResource(R.id.widget_icon, assetManager.getAppIconRes());
			addWidgetCurrentLineOnClickListener(remoteViews);
			// Push update for this widget to the home screen
			appWidgetManager.updateAppWidget(widgetId, remoteViews);
		}

		// The service is not restarted if the system kills it; the next start command does the
		// refresh.
		return Service.START_NOT_STICKY;
	}

	private int[] getAllWidgetIds() {
		// Matches only widgets bound to SwitchWidgetProvider in this package.
		ComponentName thisWidget = new ComponentName(getApplicationContext(), SwitchWidgetProvider.class);
		return appWidgetManager.getAppWidgetIds(thisWidget);
	}

	private void addWidgetCurrentLineOnClickListener(final RemoteViews remoteViews) {
		final Intent intent = new Intent(getApplicationContext(), assetManager.getMainActivityClass());
		intent.putExtra(EXTRA_ON_WIDGET_CLICK, true);
		// Request code 0 and FLAG_UPDATE_CURRENT make every widget share one PendingIntent, with
		// the extras updated each time; from Android 12 on, its mutability must be given.
		final PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// The click is attached to the root layout id, so a tap anywhere on the widget opens the
		// activity.
		remoteViews.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);
	}

}
