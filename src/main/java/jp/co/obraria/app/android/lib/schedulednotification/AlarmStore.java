/*
 * Keeps the alarms as JSON objects keyed by id in a LinkedHashMap, loaded once from
 * SharedPreferences and written back in insertion order by saveAlarms. createEverydayAlarm and
 * updateAlarm change the map and at once set or cancel the alarm through apply. Only
 * createEverydayAlarm also saves, so callers of updateAlarm must call saveAlarms. Loading only
 * reads the alarms; it does not set them with AlarmManager.
 */
package jp.co.obraria.app.android.lib.schedulednotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.obraria.app.android.lib.commons.log.DLog;

/** Daily alarms kept in SharedPreferences (JSON), set with AlarmManager while on. */
public class AlarmStore {
	private static final String TAG = "AlarmStore";
	private static final String PREFS = "scheduled_notification";
	private static final String KEY_ALARMS = "alarms";
	static final String EXTRA_TITLE = "title";
	static final String EXTRA_MESSAGE = "message";

	private static AlarmStore sInstance;

	private final Context mContext;
	private final Map<String, JSONObject> mAlarms = new LinkedHashMap<String, JSONObject>();

	public static synchronized AlarmStore getInstance(Context context) {
		// One instance per application context. A different application context replaces the
		// instance and reloads it from preferences.
		if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
			sInstance = new AlarmStore(context.getApplicationContext());
		}
		return sInstance;
	}

	private AlarmStore(Context context) {
		mContext = context;
		try {
			JSONArray array = new JSONArray(prefs().getString(KEY_ALARMS, "[]"));
			for (int i = 0; i < array.length(); i++) {
				// On malformed data the loop stops, and the alarms read before the bad entry are
				// kept.
				JSONObject alarm = array.getJSONObject(i);
				mAlarms.put(alarm.getString("id"), alarm);
			}
		} catch (JSONException e) {
			DLog.e(TAG, e.getMessage());
		}
	}

	/** Adds (or updates, keeping its on/off state) the alarm id = md5(title), every day at hour:minute. */
	public void createEverydayAlarm(String title, String message, int hour, int minute) {
		// The same title always gives the same id. Calling again with that title replaces the
		// alarm's time and message and keeps its enabled state; a new alarm starts enabled.
		String id = Utils.md5(title);
		JSONObject old = mAlarms.get(id);
		try {
			JSONObject alarm = new JSONObject().put("id", id).put("title", title).put("message", message)
					.put("hour", hour).put("minute", minute)
					.put("enabled", old == null || old.getBoolean("enabled"));
			mAlarms.put(id, alarm);
			apply(alarm);
		} catch (JSONException e) {
			DLog.e(TAG, e.getMessage());
		}
		saveAlarms();
	}

	public void updateAlarm(String id, boolean enabled) {
		JSONObject alarm = mAlarms.get(id);
		if (alarm == null) {
			DLog.d(TAG, "no alarm " + id);
			return;
		}
		try {
			alarm.put("enabled", enabled);
			apply(alarm);
		} catch (JSONException e) {
			DLog.e(TAG, e.getMessage());
		}
	}

	public void saveAlarms() {
		prefs().edit().putString(KEY_ALARMS, new JSONArray(mAlarms.values()).toString()).apply();
	}

	private SharedPreferences prefs() {
		return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Sets the alarm daily from its next occurrence when on, cancels it when off. */
	private void apply(JSONObject alarm) throws JSONException {
		String id = alarm.getString("id");
		Intent intent = new Intent(mContext, AlarmReceiver.class)
				.putExtra(EXTRA_TITLE, alarm.getString("title"))
				.putExtra(EXTRA_MESSAGE, alarm.getString("message"));
		// The request code comes from the id, so setting and cancelling the same id target the
		// same PendingIntent, and FLAG_UPDATE_CURRENT refreshes its extras.
		PendingIntent pi = PendingIntent.getBroadcast(mContext, id.hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		if (!alarm.getBoolean("enabled")) {
			am.cancel(pi);
			DLog.d(TAG, "cancelled " + id);
			return;
		}
		Calendar next = Calendar.getInstance();
		next.set(Calendar.HOUR_OF_DAY, alarm.getInt("hour"));
		next.set(Calendar.MINUTE, alarm.getInt("minute"));
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		// For example, at 21:30 an alarm for 21:00 first fires tomorrow at 21:00, while one for
		// 22:15 fires today. A time equal to now also moves to tomorrow.
		if (next.getTimeInMillis() <= System.currentTimeMillis()) {
			next.add(Calendar.DAY_OF_MONTH, 1);
		}
		// Delivery of setRepeating alarms is inexact on current Android releases, so the daily
		// firing may drift within the interval.
		am.setRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
		DLog.d(TAG, "set " + id + " at " + next.getTime());
	}
}
