/*
 * Keeps several saved copies ("lines") of another app's private data folder. Each copy is a tar
 * archive in a backup directory on SD storage, with one database row per copy. Lines are switched
 * using root shell commands. Each operation is a chain of asynchronous RunShellCommandTask steps
 * whose codes are 0 for success, -1 for error and -5 for root denied; each step starts the next
 * from its callback, and the last step reports to the caller's OnFinishTaskListener. A switch
 * kills the app, empties its folder and extracts the chosen archive, while Preferences holds the
 * current line id that the steps read and update.
 */
package es.cynotix.twolines.android.core.backup;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.stericson.RootTools.RootTools;

import es.cynotix.twolines.android.core.Preferences;
import es.cynotix.twolines.android.core.R;
import es.cynotix.twolines.android.core.TwoLinesCoreApp;
import es.cynotix.twolines.android.core.asynctask.RunShellCommandTask;
import es.cynotix.twolines.android.core.data.DataProvider;
import es.cynotix.twolines.android.core.model.Backup;
import es.cynotix.twolines.core.android.utils.SafeAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class BackupManagerImpl implements BackupManager {

	private Context context;

	private DataProvider dataProvider;
	
	private Preferences preferences;

	/**
	 * Directory holding the archives, taken from the first storage location found by
	 * getAllStorageLocations; if it stays null, archive file names cannot be built and
	 * isExternalSDBackupDirectoryAccess returns false.
	 */
	private String backupDirectory;
	
	/**
	 * Absolute path of the target app's private data folder; it is archived whole, emptied with rm
	 * -R and restored from the archives.
	 */
	private String appPrivateDataFolder;
	
	/**
	 * Used both as the process name for killall and as the package name for the launch intent in
	 * startApp.
	 */
	private String appProcessName;
	
	/**
	 * Receives string resource ids from showError; errors raised while it is unset are dropped.
	 */
	private OnErrorListener onErrorListener;

	/**
	 * Map keys for the first and second distinct storage roots; any later roots get numbered keys.
	 */
	private static final String SD_CARD = "sdCard";
	
	private static final String EXTERNAL_SD_CARD = "externalSdCard";
	
	public BackupManagerImpl(Context context, String appPrivateDataFolder, String appProcessName) {
		// Only the entry under SD_CARD is used; backupDirectory stays null if the map lacks it.
		Map<String, File> externalSdDirectories = getAllStorageLocations(context.getExternalFilesDir(null)
				.getAbsolutePath());
		File externalStorage = externalSdDirectories.get(SD_CARD);
		if(externalStorage != null) {
			this.backupDirectory = externalStorage.getAbsolutePath();
		}
		this.appPrivateDataFolder = appPrivateDataFolder;
		this.appProcessName = appProcessName;
		this.context = context;
		this.dataProvider = new DataProvider(context);
		this.preferences = Preferences.getInstance(context);
	}

	/**
	 * Finds writable copies of the app's external files folder on each mounted storage. A mount
	 * point counts only if it appears both as a vold block device in /proc/mounts and as a
	 * dev_mount entry in /system/etc/vold.fstab; "/mnt/sdcard" is seeded in both lists so it
	 * always passes that filter.
	 */
	public Map<String, File> getAllStorageLocations(String publicPath) {
		Map<String, File> map = new HashMap<String, File>(10);

		List<String> mounts = new ArrayList<String>(10);
		List<String> voldMounts = new ArrayList<String>(10);
		mounts.add("/mnt/sdcard");
		voldMounts.add("/mnt/sdcard");

		try {
			File mountFile = new File("/proc/mounts");
			if (mountFile.exists()) {
				Scanner scanner = new Scanner(mountFile);
				while (scanner.hasNext()) {
					String line = scanner.nextLine();
					// Field 1 of a mounts line is the mount point, e.g. "/dev/block/vold/x
					// /mnt/ext vfat ..." gives "/mnt/ext".
					if (line.startsWith("/dev/block/vold/")) {
						String[] lineElements = line.split(" ");
						String element = lineElements[1];

						// don't add the default mount path
						// it's already in the list.
						if (!element.equals("/mnt/sdcard"))
							mounts.add(element);
					}
				}
				scanner.close();
			}
		} catch (Exception e) {
			// Failures are only logged, and only in debug mode; the list keeps whatever was read
			// before the failure.
			if(TwoLinesCoreApp.debug) {
				Log.e(getClass().getName(),"getAllStorageLocations() ", e);
			}
		}

		try {
			File voldFile = new File("/system/etc/vold.fstab");

			if (voldFile.exists()) {
				Scanner scanner = new Scanner(voldFile);
				while (scanner.hasNext()) {
					String line = scanner.nextLine();
					// Field 2 of a dev_mount line is the mount point, and anything from a colon on
					// is cut off, e.g. "/mnt/ext:auto" becomes "/mnt/ext".
					if (line.startsWith("dev_mount")) {
						String[] lineElements = line.split(" ");
						String element = lineElements[2];

						if (element.contains(":"))
							element = element.substring(0, element.indexOf(":"));

						if (!element.equals("/mnt/sdcard"))
							voldMounts.add(element);
					}
				}
				scanner.close();
			}
		} catch (Exception e) {
			if(TwoLinesCoreApp.debug) {
				Log.e(getClass().getName(),"getAllStorageLocations() ", e);
			}
		}

		// keep only the mounts that are also
		// listed in vold.fstab
		for (int i = 0; i < mounts.size(); i++) {
			String mount = mounts.get(i);
			// Stepping i back after a removal keeps the element that shifted into slot i from
			// being skipped.
			if (!voldMounts.contains(mount))
				mounts.remove(i--);
		}
		voldMounts.clear();

		List<String> mountHash = new ArrayList<String>(10);
		// Keeps the part of publicPath from "/Android" on, e.g.
		// "/storage/emulated/0/Android/data/pkg/files" gives "/Android/data/pkg/files", which is
		// appended to each mount to find the same folder on that storage.
		String relativePath = TextUtils.substring(publicPath, TextUtils.indexOf(publicPath, "/Android"), publicPath.length());
		for (String mount : mounts) {
			File root = new File(mount + relativePath);
			if (root.exists() && root.isDirectory() && root.canWrite()) {
				// fingerprint of the directory contents, so mounts showing the same storage are added once
				File[] list = root.listFiles();
				String compareString = "[";
				if (list != null) {
					for (File f : list) {
						// Each entry adds its name hash and length, so two mounts listing the same
						// files in the same order give equal strings such as "[h1:10, h2:0, ]";
						// every empty or unlistable folder gives "[]", so only the first of those
						// is kept.
						compareString += f.getName().hashCode() + ":" + f.length() + ", ";
					}
				}
				compareString += "]";
				if (!mountHash.contains(compareString)) {
					// Keys follow insertion order: the first distinct root is "sdCard", the second
					// "externalSdCard", the third "sdCard_2", the fourth "sdCard_3".
					String key = SD_CARD + "_" + map.size();
					if(map.size() == 0) {
						key = SD_CARD;
					} else if(map.size() == 1) {
						key = EXTERNAL_SD_CARD;
					}
					mountHash.add(compareString);
					map.put(key, root);
				}
			}
		}

		mounts.clear();

		// With no match, the fallback is the external storage root itself, not the app folder
		// under it.
		if (map.isEmpty()) {
			File internalStorage = Environment.getExternalStorageDirectory();
			map.put(SD_CARD, internalStorage);
		}

		return map;
	}

	/**
	 * Launches the target app in a new task; reports 0 when a launch intent was found and -1 when
	 * the package has none.
	 */
	@Override
	public void startApp(OnFinishTaskListener onFinishTaskListener) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(appProcessName);
		if (intent != null) {
			context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
		if (onFinishTaskListener != null) {
			onFinishTaskListener.onFinishTask(intent != null ? 0 : -1);
		}
	}

	/**
	 * Switches to backup backupID by killing the app, deleting its private files, then extracting
	 * the archive. The current line is set first, reset by removeAppPrivateFiles on success, and
	 * set back by restoreAppCopy once extraction succeeds. A -5 from any shell step only shows the
	 * error and never reaches the listener, while -1 is passed on without a null check, so the
	 * listener must not be null.
	 */
	@Override
	public void changeLine(final int backupID, final OnFinishTaskListener onFinishTaskListener) {
        if(TwoLinesCoreApp.debug) {
        	Log.d(getClass().getName(), "changeLine to " + backupID);
        }
        preferences.setCurrentLine(backupID);
        this.killAppProcess(new OnFinishTaskListener() {
            @Override
        	public void onFinishTask(int result) {
                switch (result){
                    case 0:
                        removeAppPrivateFiles(new OnFinishTaskListener() {
                        	@Override
                        	public void onFinishTask(int result) {
                        		switch (result){
                                    case 0:
                                    	restoreAppCopy(backupID, onFinishTaskListener);
                                    break;
                                    case -1:
                                    	onFinishTaskListener.onFinishTask(result);
                                    break;
                                }
                        	}
                        });
                    break;
                    case -1:
                        onFinishTaskListener.onFinishTask(result);
                    break;
                }
            }
        });
	}

	/**
	 * Leaves the app with an empty private folder and no current line; the new database row and
	 * archive are made later by createBackupActiveLine. Uses the same kill-then-remove chain and
	 * listener rules as changeLine.
	 */
	@Override
	public void addNewLine(final OnFinishTaskListener onFinishTaskListener) {
        if(TwoLinesCoreApp.debug) {
        	Log.d(getClass().getName(), "addNewLine");
        }
		this.killAppProcess(new OnFinishTaskListener() {
            @Override
        	public void onFinishTask(int result) {
                switch (result){
                    case 0:
                        removeAppPrivateFiles(onFinishTaskListener);
                    break;
                    case -1:
                        onFinishTaskListener.onFinishTask(result);
                    break;
                }
            }
        });
	}

	/**
	 * Only the id and name are set on the Backup, so updateDatabaseBackup writes the new name for
	 * that id; if no row matches, it re-creates one under the new name.
	 */
	@Override
	public void renameLine(final int backupID, final String newName, final OnFinishTaskListener onFinishTaskListener) {
        if(TwoLinesCoreApp.debug) {
        	Log.d(getClass().getName(), "renameLine to " + newName);
        }
		Backup backup = new Backup();
		backup.setId(backupID);
		backup.setName(newName);
		updateDatabaseBackup(backup, onFinishTaskListener);
		
	}

	/**
	 * Saves the running line before a switch. If preferences flag a new line, a database row named
	 * newNumber is created and archived; otherwise, unless the current line was deleted, the app
	 * is killed and its folder is tarred over the current line's archive. When the current line
	 * was deleted there is nothing to save, so 0 is reported at once.
	 */
	@Override
	public void createBackupActiveLine(String newNumber, final OnFinishTaskListener onFinishTaskListener) {
		//if is new line, create backup to DB
		if(preferences.isAddNewLine()) {
			this.createBackupToDB(newNumber, onFinishTaskListener);
		} else if(!preferences.isDeletedCurrentLine()) {
			this.killAppProcess(new OnFinishTaskListener() {
                @Override
            	public void onFinishTask(int result) {
                    switch (result){
                        case 0:
                            compressAppPrivateFolder(preferences.getCurrentLine(), onFinishTaskListener);
                        break;
                        case -1:
                            onFinishTaskListener.onFinishTask(result);
                        break;
                    }
                }
            });
		} else {
			onFinishTaskListener.onFinishTask(0);
		}
	}

	/**
	 * With an empty number, a pending new line yields -6 from createBackupToDB instead of a new
	 * row.
	 */
	protected void updateBackupActiveLine(final OnFinishTaskListener onFinishTaskListener) {
		createBackupActiveLine("", onFinishTaskListener);
	}
	
    /**
     * Writes "<backupDirectory>/<copyId>.tar" from the private folder, replacing any earlier
     * archive of that id. Unlike killAppProcess, removeAppPrivateFiles, removeAppBackupFiles and
     * restoreAppCopy, this step also passes root denial (-5) to the listener after the error is
     * shown.
     */
    public void compressAppPrivateFolder(int copyId, final OnFinishTaskListener onFinishTaskListener) {
        new RunShellCommandTask(getCreateCompressBackupCommand(copyId)) {
            @Override
            protected void onSuccess(Integer result) throws Exception {
                super.onSuccess(result);
                switch (result) {
                    case 0:
                        if (TwoLinesCoreApp.debug) {
                            Log.d(getClass().getName(), "compressAppPrivateFolder OK ");
                        }
                        if (onFinishTaskListener != null) {
                        	onFinishTaskListener.onFinishTask(result);
                        }
                        break;
                    case -1:
                        if (TwoLinesCoreApp.debug) {
                            Log.e(getClass().getName(), "compressAppPrivateFolder ERROR ");
                        }
                        if (onFinishTaskListener != null) {
                        	onFinishTaskListener.onFinishTask(result);
                        }
                        break;
                    case -5:
                        if (TwoLinesCoreApp.debug) {
                            Log.e(getClass().getName(), "compressAppPrivateFolder ROOT DENIED ");
                        }
                        showError(R.string.error_no_root_access);                        
                        if (onFinishTaskListener != null) {
                        	onFinishTaskListener.onFinishTask(result);
                        }
                        break;
                }
            }
        }.execute();
    }

    /**
     * Stops the target app with killall before its files are touched. On -5 the error is shown and
     * the listener is not called, so any chain waiting on it ends there.
     */
    private void killAppProcess(final OnFinishTaskListener onFinishTaskListener) {
        new RunShellCommandTask(getKillAppCommand()) {
            @Override
            protected void onSuccess(Integer result) throws Exception {
                super.onSuccess(result);
                switch (result) {
                    case 0:
                        if (TwoLinesCoreApp.debug) {
                            Log.d(getClass().getName(), "killAppProcess OK ");
                        }
                    	if (onFinishTaskListener != null) {
                    		onFinishTaskListener.onFinishTask(result);
                    	}
                        break;
                    case -1:
                        if (TwoLinesCoreApp.debug) {
                            Log.e(getClass().getName(), "killAppProcess ERROR ");
                        }
                    	if (onFinishTaskListener != null) {
                    		onFinishTaskListener.onFinishTask(result);
                    	}
                        break;
                    case -5:
                        if (TwoLinesCoreApp.debug) {
                            Log.e(getClass().getName(), "killAppProcess ROOT DENIED ");
                        }
                        showError(R.string.error_no_root_access);                        
                        break;
                }
            }
        }.execute();
    }

    /**
     * Deletes the contents of the private folder and, on success, clears the current line in
     * preferences before reporting.
     */
    public void removeAppPrivateFiles(final OnFinishTaskListener onFinishTaskListener) {
        new RunShellCommandTask(getRemoveHostappPrivateFilesCommand()) {
            @Override
            protected void onSuccess(Integer result) throws Exception {
                super.onSuccess(result);
                switch (result) {
                    case 0:
                        if (TwoLinesCoreApp.debug) {
                            Log.d(getClass().getName(), "removeWhatsappFiles OK ");
                        }
                        preferences.resetCurrentLine();
                    	if (onFinishTaskListener != null) {
                    		onFinishTaskListener.onFinishTask(result);
                    	}
                        break;
                    case -1:
                        if (TwoLinesCoreApp.debug) {
                            Log.e(getClass().getName(), "removeWhatsappPrivateFiles ERROR ");
                        }
                    	if (onFinishTaskListener != null) {
                    		onFinishTaskListener.onFinishTask(result);
                    	}
                        break;
                    case -5:
                        if (TwoLinesCoreApp.debug) {
                            Log.e(getClass().getName(), "removeWhatsappPrivateFiles ROOT DENIED ");
                        }
                        showError(R.string.error_no_root_access);                        
                        break;
                }
            }    
        }.execute();
    }
	
	/**
	 * Runs in the background. super.call() runs first and its result is ignored; the returned code
	 * comes from inserting a row named newNumber, with created and last access set to now, and
	 * making it the current line. A positive id gives 0, otherwise -1; an empty number gives -6
	 * and no row.
	 */
	private void createBackupToDB(final String newNumber, final OnFinishTaskListener onFinishTaskListener){
		
	        new RunShellCommandTask(getKillAppCommand()) {
	        	
				@Override
				public Integer call() throws Exception {
					super.call();
					if(TwoLinesCoreApp.debug) {
						Log.d(getClass().getName(), "createBackupToDB START ");
					}
			        Calendar calendar = Calendar.getInstance();
			        Integer resultCode = 0;
			        Backup backup = new Backup();
			        if(!TextUtils.isEmpty(newNumber)){
				        backup.setName(newNumber);
				        backup.setCreated(calendar.getTimeInMillis());
				        backup.setLastAccess(calendar.getTimeInMillis());
				        int newBackupID = (int) dataProvider.insertData(backup);
				        preferences.setCurrentLine(newBackupID);
				        resultCode = newBackupID > 0 ? 0 : -1;
				        
			        } else {
			        	// no new number configured
			        	resultCode = -6;
			        }
					return resultCode;
				}

				@Override
				protected void onSuccess(Integer result) throws Exception {
					super.onSuccess(result);
					// Only 0 and -6 are handled here, so a -1 from the insert does not reach the
					// listener.
					switch (result) {
						case 0:
			                if(TwoLinesCoreApp.debug) {
			                	Log.d(getClass().getName(), "createBackupToDB OK ");
			                }
			                // After the row exists, the app is killed again and its folder is
			                // archived under the new id; the row's last access is then set to the
			                // archive's modification time.
			                killAppProcess(new OnFinishTaskListener() {
			                    @Override
			                	public void onFinishTask(int result) {
			                        switch (result){
			                            case 0:
			                            	compressAppPrivateFolder(preferences.getCurrentLine(), new OnFinishTaskListener() {
												
												@Override
												public void onFinishTask(int result) {
													switch (result){
							                            case 0:
							    			        		Backup backup = new Backup();
							    			        		int id = preferences.getCurrentLine();
							    			        		backup.setId(id);
							    			        		// Reads the .tar just written; File.lastModified
							    			        		// gives 0 if the file is missing.
							    			        		backup.setLastAccess(getLastModified(id));
							    			        		updateDatabaseBackup(backup, onFinishTaskListener);
							                            break;
							                            case -1:
							                            	onFinishTaskListener.onFinishTask(result);
							                            break;
							                        }
												}
											});
			                            break;
			                            case -1:
			                            	onFinishTaskListener.onFinishTask(result);
			                            break;
			                        }
			                    }
			                });
						break;
						case -6:
			                if(TwoLinesCoreApp.debug) {
			                	Log.d(getClass().getName(), "No new number configured OK ");
			                }
			                onFinishTaskListener.onFinishTask(result);
		                break;
					}
				}
	        }.execute();
	}
    
    /**
     * Kills the app and deletes "<copyID>.tar" in one shell task. On success the current line is
     * marked deleted if it was this copy, and the database row is removed; the listener is called
     * only if at least one row was deleted. A legacy .tar.gz for the id is left in place.
     */
    @Override
    public void removeAppBackupFiles(final int copyID, final OnFinishTaskListener onFinishTaskListener) {
        new RunShellCommandTask(getKillAppCommand(), getRemoveAppBackupCommand(copyID, false)) {
            @Override
            protected void onSuccess(Integer result) throws Exception {
                super.onSuccess(result);
                switch (result) {
                    case 0:
                        if (TwoLinesCoreApp.debug) {
                            Log.d(getClass().getName(), "removeWhatsappBackupFiles OK ");
                        }
                        if(copyID == preferences.getCurrentLine()){
                        	preferences.deleteCurrentLine();
                        }
                        Backup backup = new Backup();
                        backup.setId(copyID);
                        if(dataProvider.deleteData(backup) > 0) {
                        	if (onFinishTaskListener != null) {
                        		onFinishTaskListener.onFinishTask(result);
                        	}
                        }
                        break;
                    case -1:
                        if (TwoLinesCoreApp.debug) {
                            Log.e(getClass().getName(), "removeWhatsappBackupFiles ERROR ");
                        }
                    	if (onFinishTaskListener != null) {
                    		onFinishTaskListener.onFinishTask(result);
                    	}
                        break;
                    case -5:
                        if (TwoLinesCoreApp.debug) {
                            Log.e(getClass().getName(), "removeWhatsappBackupFiles ROOT DENIED ");
                        }
                        showError(R.string.error_no_root_access);
                        break;
                }
            }

        }.execute();
    }

	/**
	 * Extracts the archive for copyID into the app folder, preferring the .tar and falling back to
	 * a legacy .tar.gz. After success the id becomes the current line; if a .tar.gz for it exists,
	 * that file is deleted and the listener gets the rm result instead.
	 */
	private void restoreAppCopy(final int copyID, final OnFinishTaskListener onFinishTaskListener) {
        new RunShellCommandTask(getUncompressBackupCommand(copyID)) {
			@Override
			protected void onSuccess(Integer result) throws Exception {
				super.onSuccess(result);
                switch (result) {
                    case 0:
                        if (TwoLinesCoreApp.debug) {
                            Log.d(getClass().getName(), "restoreAppCopy OK ");
                        }
                        //Update preferences value to get the new backup line
                        preferences.setCurrentLine(copyID);
                        //Remove legacy "tar.gz" file
                        if(checkLegacyBackupFileExists(copyID)) {
	                        new RunShellCommandTask(getRemoveAppBackupCommand(copyID, true)) {
								
								@Override
								protected void onSuccess(Integer result) throws Exception {
									super.onSuccess(result);
		                        	if (onFinishTaskListener != null) {
		                        		onFinishTaskListener.onFinishTask(result);
		                        	}
								}
	                        }.execute();
                        } else {
                        	if (onFinishTaskListener != null) {
                        		onFinishTaskListener.onFinishTask(result);
                        	}
                        }
                        break;
                    case -1:
                        if (TwoLinesCoreApp.debug) {
                            Log.e(getClass().getName(), "restoreAppCopy ERROR ");
                        }
                    	if (onFinishTaskListener != null) {
                    		onFinishTaskListener.onFinishTask(result);
                    	}
                        break;
                    case -5:
                        if (TwoLinesCoreApp.debug) {
                            Log.e(getClass().getName(), "restoreAppCopy ROOT DENIED ");
                        }
                        showError(R.string.error_no_root_access);
                        break;
                }
			}

        }.execute();
	}
	
    private String getKillAppCommand() {
    	return "killall " + appProcessName;
    }
    
    /**
     * Returns null when neither archive exists. Extraction goes under / and names only the private
     * folder member, so other entries in the archive are not restored.
     */
    private String getUncompressBackupCommand(int copyID) {
    	if(checkBackupFileExists(copyID)) {
    		String backupFilename = getBackupFilename(copyID);
    		return backupFilename != null ? "tar -xf " + backupFilename + " -C / " + getArchivedPrivateDataFolder() : null;
    	} else if(checkLegacyBackupFileExists(copyID)) {
    		String backupFilename = getLegacyBackupFilename(copyID);
    		return backupFilename != null ? "tar -zxf " + backupFilename + " -C / " + getArchivedPrivateDataFolder() : null;
    	}
    	return null;
    }

    /**
     * tar stores absolute paths without the leading slash, so the member to extract is the folder
     * with all leading slashes removed, e.g. "/data/data/x" becomes "data/data/x".
     */
    private String getArchivedPrivateDataFolder() {
    	String folder = this.appPrivateDataFolder;
    	while (folder.startsWith("/")) {
    		folder = folder.substring(1);
    	}
    	return folder;
    }
    
    private boolean checkBackupFileExists(int copyID) {
    	File file = new File(getBackupFilename(copyID));
    	return file.exists();
    }
    
    private boolean checkLegacyBackupFileExists(int copyID) {
    	File file = new File(getLegacyBackupFilename(copyID));
    	return file.exists();
    }
    
    protected String getBackupDirectory() {
		return backupDirectory;
    }

    /**
     * legacy selects the ".tar.gz" name instead of ".tar"; the result is null when no backup
     * directory is known.
     */
    private String getRemoveAppBackupCommand(int copyID, boolean legacy) {
    	String backupFilename = null;
    	if(legacy) {
    		backupFilename = getLegacyBackupFilename(copyID);    		
    	} else {
    		backupFilename = getBackupFilename(copyID);
    	} 
    	return backupFilename != null ? "rm " + backupFilename : null;
    }

    /**
     * The glob removes the folder's contents and keeps the folder itself.
     */
    private String getRemoveHostappPrivateFilesCommand() {
    	return "rm -R " + this.appPrivateDataFolder + "/*";
    }

    protected String getCopyCommand(String sourcePath, String destinyPath) {
    	return "cp " + sourcePath + " " + destinyPath;
    }

    /**
     * Archives the folder by its absolute path, which is why restoring uses the stripped member
     * name from getArchivedPrivateDataFolder.
     */
    private String getCreateCompressBackupCommand(int copyId) {
        String backupFilename = getBackupFilename(copyId);
        return backupFilename != null ? "tar -cf " + backupFilename + " " + this.appPrivateDataFolder : null;
    }
	
	public static long leftSpaceExternalSdCard() {
		return RootTools.getSpace(Environment.getExternalStorageDirectory().getPath());
	}
	
	private long getLastModified(int copyId) {
    	File file = new File(getBackupFilename(copyId));
    	return file.lastModified();
	}
	
	/**
	 * Archive path for an id, e.g. directory "/mnt/sdcard/Android/data/pkg/files" and id 3 give
	 * "/mnt/sdcard/Android/data/pkg/files/3.tar". Without a backup directory, an error is shown
	 * and null is returned.
	 */
	private String getBackupFilename(int copyID) {
		String filename = null;
		if(backupDirectory != null) {
			filename = backupDirectory + "/" + copyID + ".tar";
		} else {
			showError(R.string.error_open_url);
		}
		
		return filename;
	}

	/**
	 * Same as getBackupFilename, but with the older compressed ".tar.gz" suffix.
	 */
	private String getLegacyBackupFilename(int copyID) {
		String filename = null;
		if(backupDirectory != null) {
			filename = backupDirectory + "/" + copyID + ".tar.gz";
		} else {
			showError(R.string.error_open_url);
		}
		
		return filename;
	}

	public void showError(final int message) {
		if(onErrorListener != null) {
			onErrorListener.onError(message);
		}
	}
	
	@Override
	public void setOnErrorListener(OnErrorListener onErrorListener) {
		this.onErrorListener = onErrorListener;
	}
	
    @Override
    public boolean isExternalSDBackupDirectoryAccess() {
        return backupDirectory != null;
    }

    /**
     * Runs dataProvider.updateBackup in the background. A result of 0 re-creates the row through
     * createBackupToDB using the backup's name; when called from createBackupToDB's own chain the
     * name is unset, so that retry ends with -6. Any positive result reports 0, and a negative one
     * reaches no listener.
     */
    private void updateDatabaseBackup(final Backup backup, final OnFinishTaskListener onFinishTaskListener) {
		new SafeAsyncTask<Integer>() {

			@Override
			public Integer call() throws Exception {
				if(TwoLinesCoreApp.debug) {
					Log.d(getClass().getName(), "updateDatabaseBackup to " + backup.getName() + " " + backup.getLastAccess());
				}
				return dataProvider.updateBackup(backup);
			}
			
			@Override
			protected void onSuccess(Integer result) throws Exception {
				super.onSuccess(result);
				if(result == 0) {
					//No row was updated, so we try to recover it creating again the row for this backup
					createBackupToDB(backup.getName(), onFinishTaskListener);
				} else if(result > 0) {
					//ok, exit normally
					if(onFinishTaskListener != null) {
						onFinishTaskListener.onFinishTask(0);
					}
				}
			}
		}.execute();
	}
}
