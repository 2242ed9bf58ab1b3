/*
 * An install-wide random identifier stored in the preference file obraria_common_user_id; it lasts
 * until the app's data is cleared.
 */
package jp.co.obraria.app.android.lib.cybirdid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class ObrariaCommonUserId {
	private static final String PREF_NAME = "obraria_common_user_id";
	private static final String KEY_ID = "id";

	/** One random UUID per install, made on the first call and kept. */
	public static synchronized String get(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY_ID, null);
		// Because the method is synchronized, two concurrent first calls cannot create and store
		// two different ids.
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_ID, id).apply();
		}
		return id;
	}
}
