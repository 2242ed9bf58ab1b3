/*
 * Stand-in for the Cosmic4 SDK (not rebuilt here): it sends nothing and logs each call with its
 * values under the tag "Cosmic4".
 */
package com.cosmic4.sdk.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Cosmic4 {
	public static final String TAG = "Cosmic4";

	private static final Cosmic4 sInstance = new Cosmic4();

	public static Cosmic4 getInstance() {
		return sInstance;
	}

	public void setShowAlert(boolean show) {
		Log.i(TAG, "setShowAlert " + show);
	}

	public void setUrlScheme(String scheme) {
		Log.i(TAG, "setUrlScheme " + scheme);
	}

	public void setAutoAppLaunch(boolean auto) {
		Log.i(TAG, "setAutoAppLaunch " + auto);
	}

	public void init(Context context, String siteId, String apiKey, int mode) {
		Log.i(TAG, "init " + siteId + " / " + apiKey + " / " + mode);
	}

	public void receiveUrlScheme(Intent intent) {
		Log.i(TAG, "receiveUrlScheme " + (intent == null ? null : intent.getData()));
	}

	public void trackPurchase(Activity activity, String siteId, String sku, String name,
			int amount) {
		Log.i(TAG, "trackPurchase " + siteId + " / " + sku + " / " + name + " / " + amount);
	}
}
