/*
 * Installs itself as the process's default uncaught-exception handler, chained to the handler it
 * replaces. register leaves an existing instance in place, so repeated calls from each activity
 * add only one link to the chain.
 */
package jp.co.obraria.app.android.lib.remotestacktrace;

import android.app.Activity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import jp.co.obraria.app.android.lib.commons.log.DLog;

/**
 * Writes each uncaught exception's stack trace to files/stacktraces/&lt;millis&gt;.stacktrace, then
 * passes it on to the handler installed before.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	private final File mDir;
	private final Thread.UncaughtExceptionHandler mPrevious;

	private ExceptionHandler(File dir, Thread.UncaughtExceptionHandler previous) {
		mDir = dir;
		mPrevious = previous;
	}

	public static void register(Activity activity) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current instanceof ExceptionHandler) {
			return;
		}
		Thread.setDefaultUncaughtExceptionHandler(
				new ExceptionHandler(new File(activity.getFilesDir(), "stacktraces"), current));
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		// The folder is made here, on the first crash, because register does not create it.
		mDir.mkdirs();
		// The file name is the crash time in milliseconds.
		try (PrintWriter writer = new PrintWriter(new FileWriter(
				new File(mDir, System.currentTimeMillis() + ".stacktrace")))) {
			throwable.printStackTrace(writer);
		} catch (IOException e) {
			DLog.e("ExceptionHandler", e.toString());
		}
		// Handing on to the previous handler keeps the platform's usual crash handling, such as
		// ending the process. With no previous handler, the thread just ends after the file is
		// written.
		if (mPrevious != null) {
			mPrevious.uncaughtException(thread, throwable);
		}
	}
}
