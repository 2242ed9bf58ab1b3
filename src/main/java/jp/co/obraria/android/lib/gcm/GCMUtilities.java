/*
 * Static glue for GCM push. It registers with the sender id from resources, reads the registration
 * id back and takes push parameters out of intents. The public flags and NOTIFICATION_PARAM are
 * process-wide state shared with other classes, and setAllAnalyseFlagOff clears the flags
 * together. sUserAgent and sCustomizedSettingsHandler are package-level slots that other classes
 * read, such as PrefsActivity.
 */
package jp.co.obraria.android.lib.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gcm.GCMRegistrar;

import jp.co.obraria.android.lib.social.R;
import jp.co.obraria.app.android.lib.commons.log.DLog;

public class GCMUtilities {
	private static final String TAG = "GCMUtilities";
	/** Intent extra (String) holding the parameters a push notification carries. */
	public static final String KEY_PUSH_PARAMETERS = "push_parameters";

	public static boolean IS_CUSTOM_PUSH;
	public static boolean CUSTOM_PUSH_VIEWED;
	public static boolean START_BUTTON_PUSHED;
	public static boolean CLOSE_BUTTON_PUSHED;
	public static boolean PUSH_BAR_PUSHED;
	/** Holds "startCheckUrl" and "closeCheckUrl" of the last custom push. */
	public static Bundle NOTIFICATION_PARAM = new Bundle();

	static String sUserAgent;
	static PrefsActivity.CustomizedSettingsHandler sCustomizedSettingsHandler;

	public static void runGCM(Activity activity) {
		String senderId = activity.getString(R.string.LIB_GCM_SENDERID);
		DLog.d(TAG, "register senderId = " + senderId);
		// Registration completes asynchronously, so getRegistrationId may have no value right
		// after this call.
		GCMRegistrar.register(activity, senderId);
	}

	public static String getRegistrationId(Context context) {
		return GCMRegistrar.getRegistrationId(context);
	}

	public static String parseParametersString(Intent intent) {
		String params = intent.getStringExtra(KEY_PUSH_PARAMETERS);
		// Removing the extra makes the parameters single-use. A second call on the same Intent,
		// for example when the activity sees it again, returns an empty string.
		intent.removeExtra(KEY_PUSH_PARAMETERS);
		return params == null ? "" : params;
	}

	public static void setUserAgent(String userAgent) {
		sUserAgent = userAgent;
	}

	public static void setCustomizedSettingsRunnable(PrefsActivity.CustomizedSettingsHandler handler) {
		sCustomizedSettingsHandler = handler;
	}

	public static void setAllAnalyseFlagOff() {
		IS_CUSTOM_PUSH = false;
		CUSTOM_PUSH_VIEWED = false;
		START_BUTTON_PUSHED = false;
		CLOSE_BUTTON_PUSHED = false;
		PUSH_BAR_PUSHED = false;
	}
}
