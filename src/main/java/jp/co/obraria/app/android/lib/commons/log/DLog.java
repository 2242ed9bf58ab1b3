/*
 * A thin wrapper over android.util.Log, gated by a static flag that defaults to false.
 */
package jp.co.obraria.app.android.lib.commons.log;

import android.util.Log;

/**
 * Debug log: debug and verbose lines are written only while debuggable; errors always.
 */
public class DLog {
	private static boolean sDebuggable = false;

	public static void setDebuggable(boolean debuggable) {
		sDebuggable = debuggable;
	}

	public static void d(String tag, String message) {
		if (sDebuggable) {
			// String.valueOf turns a null message into "null" rather than passing null to Log.
			Log.d(tag, String.valueOf(message));
		}
	}

	public static void v(String tag, String message) {
		if (sDebuggable) {
			Log.v(tag, String.valueOf(message));
		}
	}

	public static void e(String tag, String message) {
		Log.e(tag, String.valueOf(message));
	}
}
