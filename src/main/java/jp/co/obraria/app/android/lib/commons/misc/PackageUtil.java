/*
 * Helpers for opening a store page and for reporting a referrer extra to analytics.
 */
package jp.co.obraria.app.android.lib.commons.misc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import jp.co.obraria.app.android.lib.commons.tracker.TrackerWrapper;

public class PackageUtil {

	/** Opens the store page of packageName, passing param as referrer when given. */
	public static void goMarket(Context context, String packageName, String param) {
		String url = "market://details?id=" + packageName;
		if (param != null && param.length() > 0) {
			url += "&referrer=" + param;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK lets a non-Activity context start the store activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Sends an analytics event when the intent carries a "referrer" extra. */
	public static void trackIfFromCYReferer(Intent intent) {
		String referrer = intent == null ? null : intent.getStringExtra("referrer");
		if (referrer != null && referrer.length() > 0) {
			TrackerWrapper.sendEvent("referrer", "launch", referrer, 1L);
		}
	}
}
