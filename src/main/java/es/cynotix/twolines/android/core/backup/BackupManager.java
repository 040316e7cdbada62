package es.cynotix.twolines.android.core.backup;

public interface BackupManager {

    /**
     * Name under which this manager is looked up as a service.
     */
    final static String SERVICE = "es.cynotix.twolines.android.backup.BackupManager.SERVICE";

    /**
     * Try to backup the active line
     *
     * @param id                Identifier of the backup that will be stored
     * @param onFinishListener Listener to receive a callback when the backup task is finished.
     */
    void createBackupActiveLine(String id, OnFinishTaskListener onFinishListener);

    /**
     * Try to change active line
     *
     * @param lineId            Line id to change to
     * @param onFinishListener Listener to receive a callback when the change line task is finished.
     */
    void changeLine(int lineId, OnFinishTaskListener onFinishListener);

    /**
     * Try to add a new line
     *
     * @param onFinishListener Listener to receive a callback when the task is finished.
     */
    void addNewLine(OnFinishTaskListener onFinishListener);

    /**
     * Start the app
     *
     * @param onFinishListener Listener to receive a callback when the task is finished.
     */
    void startApp(OnFinishTaskListener onFinishListener);

    /**
     * Try to rename a backup
     *
     * @param lineId            Line id to rename
     * @param newName           New name to assign
     * @param onFinishListener Listener to receive a callback when the rename task is finished.
     */
    void renameLine(int lineId, String newName, OnFinishTaskListener onFinishListener);

    /**
     * Remove a backup
     *
     * @param lineId            Line id to unbackup
     * @param onFinishListener Listener to receive a callback when the delete task is finished.
     */
    void removeAppBackupFiles(int lineId, OnFinishTaskListener onFinishListener);

    /**
     * Determine if the external sdcard backup directory can be accessed
     *
     * @return true if the directory is accessible
     */
    boolean isExternalSDBackupDirectoryAccess();

    /**
     * Errors from any task are reported here with the task code, separate from the per-call finish
     * listeners.
     */
    void setOnErrorListener(OnErrorListener errorListener);

    /**
     * Listener notified when a task finishes, with its result code.
     */
    public interface OnFinishTaskListener {

        /**
         * Called once the task ends; the meaning of result is defined by each implementation.
         */
        void onFinishTask(int result);
    }

    /**
     * Listener notified when a task fails, with the task code.
     */
    public interface OnErrorListener {

        void onError(int taskCode);
    }
}
