package es.cynotix.twolines.android.core.asynctask;

import android.util.Log;

import com.stericson.RootTools.RootTools;

import es.cynotix.twolines.android.core.TwoLinesCoreApp;
import es.cynotix.twolines.core.android.utils.SafeAsyncTask;
import es.cynotix.twolines.core.android.utils.Utils;

import java.io.OutputStream;

/**
 * Runs the commands in order in one root shell. Answers 0 once they ran, -1 when a command is
 * missing or the shell fails and -5 without root access. A command's own exit status is not
 * checked: killall of a process that is not running must not stop the task.
 */
public class RunShellCommandTask extends SafeAsyncTask<Integer> {

	private String[] commands;

	public RunShellCommandTask(String... commands) {
		super();
		this.commands = commands;
	}

	@Override
	public Integer call() throws Exception {
		// Checked before anything is built, so no shell starts without root access.
		if (!RootTools.isAccessGiven()) {
			return -5;
		}
		StringBuilder script = new StringBuilder();
		for (String command : commands) {
			// A single null command rejects the whole batch before any of it runs.
			if (command == null) {
				return -1;
			}
			script.append(command).append('\n');
		}
		// The final exit ends the shell after the last command, so reading its output reaches end
		// of stream and waitFor returns.
		script.append("exit\n");
		try {
			// Errors are merged into the output so only one stream has to be drained, and it is
			// read fully before waitFor so a full pipe cannot stall the shell.
			Process process = new ProcessBuilder("su").redirectErrorStream(true).start();
			OutputStream input = process.getOutputStream();
			input.write(script.toString().getBytes("UTF-8"));
			input.close();
			String output = Utils.convertStreamToString(process.getInputStream());
			process.waitFor();
			if (TwoLinesCoreApp.debug) {
				Log.d(getClass().getName(), script + output);
			}
			// 0 whatever exit status the shell returned.
			return 0;
		} catch (Exception e) {
			if (TwoLinesCoreApp.debug) {
				Log.e(getClass().getName(), "RunShellCommandTask", e);
			}
			return -1;
		}
	}
}
