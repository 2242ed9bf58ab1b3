/* Stand-in for the device push service's registrar (GCM client library, not rebuilt here): logs each registration request and issues no registration id. */
package com.google.android.gcm;

import android.content.Context;
import android.util.Log;

public final class GCMRegistrar {
	public static final String TAG = "GCMRegistrar";

	public static void register(Context context, String senderId) {
		// Only logs. The GCM library's register sends a request to the service, which delivers an
		// id later.
		Log.i(TAG, "register " + context.getPackageName() + " senderId=" + senderId);
	}

	/** The id the service issued; "" as this stand-in issues none. */
	public static String getRegistrationId(Context context) {
		return "";
	}
}
