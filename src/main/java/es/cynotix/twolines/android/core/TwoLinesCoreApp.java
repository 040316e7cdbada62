/*
 * Base application that subclasses configure through abstract getters for resource ids and
 * classes. onCreate turns the debuggable flag into a static switch, opens a DataProvider, wraps
 * the subclass's BackupManager in a BroadcastBackupManager and fills an AssetManager from the
 * getters. getSystemService hands these three objects to callers that ask the application for
 * their SERVICE names, and onTerminate closes the provider.
 */
package es.cynotix.twolines.android.core;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.stericson.RootTools.RootTools;

import es.cynotix.twolines.android.core.backup.BackupManager;
import es.cynotix.twolines.android.core.backup.BroadcastBackupManager;
import es.cynotix.twolines.android.core.clientassets.AssetManager;
import es.cynotix.twolines.android.core.data.DataProvider;

public abstract class TwoLinesCoreApp extends Application {

	/**
	 * Static and mutable, assigned in onCreate; the activities and fragment read it to decide
	 * whether to log.
	 */
	public static boolean debug = false;

	private DataProvider dataProvider;
	private AssetManager assetManager;
	private BackupManager backupManager;

	protected abstract int getWidgetTextViewId();

	/**
	 * Called once in onCreate; getSystemService returns the wrapping BroadcastBackupManager, not
	 * this value.
	 */
	protected abstract BackupManager getBackupManager();

	protected abstract Class<?> getMainActivityClass();

	protected abstract int getAppIconRes();

	protected abstract int getAppNameRes();

	protected abstract int getAppBigIconRes();

	protected abstract int getAboutTextRes();

	protected abstract int getAdMobIdRes();

	protected abstract int getHostAppNameRes();

	protected abstract int getHostAppProcessNameRes();

	protected abstract int getGooglePlayHostAppURLRes();

	@Override
	public void onCreate() {

		super.onCreate();
		int flags = getApplicationInfo().flags;

		debug = (flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		// RootTools logging follows the same debuggable flag.
		RootTools.debugMode = debug;

		dataProvider = new DataProvider(getApplicationContext());
		// Opened once here and closed in onTerminate, so it stays open for everyone holding it in
		// between.
		dataProvider.open();

		backupManager = new BroadcastBackupManager(getApplicationContext(), getBackupManager());

		initAssetManager();

	}

	private void initAssetManager() {

		// Each setter below copies one subclass getter, so the getters must be ready when onCreate
		// runs.
		assetManager = new AssetManager();
		assetManager.setAppIconRes(getAppIconRes());
		assetManager.setMainActivityClass(getMainActivityClass());
		assetManager.setAppBigIconRes(getAppBigIconRes());
		assetManager.setAboutTextRes(getAboutTextRes());
		assetManager.setAdMobIdRes(getAdMobIdRes());
		assetManager.setAppNameRes(getAppNameRes());
		assetManager.setGooglePlayHostAppURLRes(getGooglePlayHostAppURLRes());
		assetManager.setHostAppProcessNameRes(getHostAppProcessNameRes());
		assetManager.setHostAppNameRes(getHostAppNameRes());
	}

	@Override
	public void onTerminate() {

		dataProvider.close();
		// From here on getSystemService returns null for DataProvider.SERVICE.
		dataProvider = null;

		super.onTerminate();

	}

	/**
	 * Exposes the app-wide singletons under their SERVICE names; any other name falls through to
	 * the platform.
	 */
	@Override
	public Object getSystemService(String name) {
		if (DataProvider.SERVICE.equals(name)) {
			return dataProvider;
		}
		if (BackupManager.SERVICE.equals(name)) {
			return backupManager;
		}

		if (AssetManager.SERVICE.equals(name)) {
			return assetManager;
		}
		return super.getSystemService(name);
	}

}
