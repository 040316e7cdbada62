package es.cynotix.twolines.example;

import java.io.File;

import es.cynotix.twolines.android.core.R;
import es.cynotix.twolines.android.core.TwoLinesCoreApp;
import es.cynotix.twolines.android.core.backup.BackupManager;
import es.cynotix.twolines.android.core.backup.BackupManagerImpl;

/**
 * An example client of the library: the application hands in its resources, its main activity and
 * the backup manager of its host app.
 */
public class ExampleApp extends TwoLinesCoreApp {

	@Override
	protected int getWidgetTextViewId() {
		return R.id.widget_current_line;
	}

	@Override
	protected BackupManager getBackupManager() {
		// Builds a new manager on each call. The folder and the process name both come from
		// host_app_process_name.
		return new BackupManagerImpl(this, getHostAppPrivateDataFolder(), getString(getHostAppProcessNameRes()));
	}

	/**
	 * The host app's private folder lies beside this app's own: /data/data/<host app package> on a
	 * phone.
	 */
	public String getHostAppPrivateDataFolder() {
		// The parent of this app's dataDir holds every app's data folder. The host's folder is
		// looked up there under its process name, so that name must equal its folder name.
		File dataFolders = new File(getApplicationInfo().dataDir).getParentFile();
		return new File(dataFolders, getString(getHostAppProcessNameRes())).getAbsolutePath();
	}

	@Override
	protected Class<?> getMainActivityClass() {
		return ExampleActivity.class;
	}

	@Override
	protected int getAppIconRes() {
		return R.drawable.ic_launcher;
	}

	@Override
	protected int getAppNameRes() {
		return R.string.example_app_name;
	}

	@Override
	protected int getAppBigIconRes() {
		return R.drawable.ic_big_icon;
	}

	@Override
	protected int getAboutTextRes() {
		return R.raw.about;
	}

	@Override
	protected int getAdMobIdRes() {
		return R.string.ad_unit_id;
	}

	@Override
	protected int getHostAppNameRes() {
		return R.string.host_app_name;
	}

	@Override
	protected int getHostAppProcessNameRes() {
		return R.string.host_app_process_name;
	}

	@Override
	protected int getGooglePlayHostAppURLRes() {
		return R.string.host_app_store_url;
	}
}
