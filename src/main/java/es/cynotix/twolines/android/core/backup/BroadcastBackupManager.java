/*
 * Wraps another BackupManager and forwards each call to it. After each call that changes lines or
 * backups, it starts UpdateSwitchWidgetService. The service starts as soon as the delegate
 * returns, which for an asynchronous delegate such as BackupManagerImpl is before its listener
 * fires. startApp, setOnErrorListener and isExternalSDBackupDirectoryAccess forward without
 * starting it.
 */
package es.cynotix.twolines.android.core.backup;

import android.content.Context;
import android.content.Intent;

import es.cynotix.twolines.android.core.service.UpdateSwitchWidgetService;

public class BroadcastBackupManager implements BackupManager {

	private BackupManager backupManager;

	private Context context;

	public BroadcastBackupManager(Context context, BackupManager backupManager) {
		this.backupManager = backupManager;
		this.context = context;
	}

	@Override
	public void changeLine(int backupID, OnFinishTaskListener onFinishTaskListener) {
		this.backupManager.changeLine(backupID, onFinishTaskListener);
		this.onBackupsUpdated();
	}

	@Override
	public void addNewLine(OnFinishTaskListener onFinishTaskListener) {
		this.backupManager.addNewLine(onFinishTaskListener);
		this.onBackupsUpdated();
	}

	@Override
	public void renameLine(int backupID, String newName,
			OnFinishTaskListener onFinishTaskListener) {
		this.backupManager.renameLine(backupID, newName, onFinishTaskListener);
		this.onBackupsUpdated();
	}

	@Override
	public void createBackupActiveLine(String newNumber,
			OnFinishTaskListener onFinishTaskListener) {
		this.backupManager.createBackupActiveLine(newNumber, onFinishTaskListener);
		this.onBackupsUpdated();
	}

	@Override
	public void setOnErrorListener(OnErrorListener onErrorListener) {
		this.backupManager.setOnErrorListener(onErrorListener);
	}

	@Override
	public boolean isExternalSDBackupDirectoryAccess() {
		return this.backupManager.isExternalSDBackupDirectoryAccess();
	}

	/**
	 * Uses an explicit intent built from the application context; the service is started whether
	 * or not the forwarded operation later succeeds.
	 */
	private void onBackupsUpdated() {
        Intent intent = new Intent(context.getApplicationContext(), UpdateSwitchWidgetService.class);                              
        context.startService(intent);
	}

	@Override
	public void startApp(OnFinishTaskListener onFinishTaskListener) {
		this.backupManager.startApp(onFinishTaskListener);
	}

	@Override
	public void removeAppBackupFiles(int copyID, OnFinishTaskListener onFinishTaskListener) {
		this.backupManager.removeAppBackupFiles(copyID, onFinishTaskListener);
		this.onBackupsUpdated();
	}

}
