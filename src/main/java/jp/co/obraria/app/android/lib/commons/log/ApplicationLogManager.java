/*
 * Keeps the log in one SharedPreferences string. addLog reads the whole JSON array, appends an
 * entry stamped with the current millis and writes the array back.
 * getAllLogsJsonStringBase64Encoded returns the UTF-8 JSON as a single Base64 line.
 */
package jp.co.obraria.app.android.lib.commons.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Application log kept across starts: a JSON array of {time, tag, message} in SharedPreferences.
 */
public class ApplicationLogManager {
	private static final String PREF_NAME = "application_log";
	private static final String KEY_LOGS = "logs";

	/**
	 * synchronized so that two threads adding at once cannot both read the old array, with one
	 * entry lost on write.
	 */
	public static synchronized void addLog(Context context, String tag, String message) {
		JSONArray logs = load(context);
		try {
			logs.put(new JSONObject().put("time", System.currentTimeMillis())
					.put("tag", tag).put("message", message));
		} catch (JSONException e) {
			DLog.e("ApplicationLogManager", e.toString());
			return;
		}
		prefs(context).edit().putString(KEY_LOGS, logs.toString()).apply();
	}

	public static synchronized String getAllLogsJsonStringBase64Encoded(Context context) {
		return Base64.encodeToString(load(context).toString().getBytes(StandardCharsets.UTF_8),
				Base64.NO_WRAP);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	private static JSONArray load(Context context) {
		try {
			return new JSONArray(prefs(context).getString(KEY_LOGS, "[]"));
		} catch (JSONException e) {
			// An unreadable stored value starts a fresh array, so the next addLog replaces the old
			// content.
			return new JSONArray();
		}
	}
}
