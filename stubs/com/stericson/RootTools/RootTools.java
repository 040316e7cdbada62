/*
 * Stand-in for the RootTools library (com.stericson.RootTools), which no registry serves, and for
 * the phone's root: only the members that the project calls. It looks for su and busybox on the
 * PATH, or on the path that the system property roottools.path names (tests point it at an empty
 * folder to run without root).
 */
package com.stericson.RootTools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class RootTools {

	public static boolean debugMode = false;

	public static boolean isRootAvailable() {
		return findBinary("su") != null;
	}

	public static boolean isBusyboxAvailable() {
		return findBinary("busybox") != null;
	}

	/**
	 * Runs id -u in a root shell and answers whether it printed 0.
	 */
	public static boolean isAccessGiven() {
		File su = findBinary("su");
		if (su == null) {
			return false;
		}
		try {
			Process process = new ProcessBuilder(su.getAbsolutePath()).redirectErrorStream(true).start();
			OutputStream input = process.getOutputStream();
			input.write("id -u\nexit\n".getBytes("UTF-8"));
			input.flush();
			input.close();
			BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
			String line = output.readLine();
			process.waitFor();
			return line != null && "0".equals(line.trim());
		} catch (Exception e) {
			return false;
		}
	}

	public static void offerBusyBox(Activity activity) {
		offer(activity, "stericson.busybox");
	}

	public static void offerSuperUser(Activity activity) {
		offer(activity, "com.noshufou.android.su");
	}

	/**
	 * Free bytes at the given path.
	 */
	public static long getSpace(String path) {
		return new File(path).getFreeSpace();
	}

	private static void offer(Activity activity, String packageName) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
	}

	private static File findBinary(String name) {
		// The roottools.path property exists only in this stub; RootTools itself has no such
		// switch.
		String path = System.getProperty("roottools.path", System.getenv("PATH"));
		if (path == null) {
			return null;
		}
		for (String folder : path.split(File.pathSeparator)) {
			File file = new File(folder, name);
			if (folder.length() > 0 && file.isFile() && file.canExecute()) {
				return file;
			}
		}
		return null;
	}
}
