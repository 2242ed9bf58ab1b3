/*
 * A first-run check kept as a boolean in the preference file run_check.
 */
package jp.co.obraria.app.android.lib.commons.misc;

import android.content.Context;
import android.content.SharedPreferences;

public class RunCheck {
	private static final String PREF_NAME = "run_check";
	private static final String KEY_RAN = "ran";

	/** True only on the app's first call; the flag is set then. */
	public static boolean isFirstRun(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		if (prefs.getBoolean(KEY_RAN, false)) {
			return false;
		}
		// apply updates the in-memory preferences at once and writes to disk later, so a second
		// call in the same process already returns false.
		prefs.edit().putBoolean(KEY_RAN, true).apply();
		return true;
	}
}
