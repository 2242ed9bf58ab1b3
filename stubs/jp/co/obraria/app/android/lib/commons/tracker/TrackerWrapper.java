/*
 * Stand-in for the analytics service's tracker (not rebuilt here): it sends nothing and logs each
 * call with its values under the tag "TrackerWrapper".
 */
package jp.co.obraria.app.android.lib.commons.tracker;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

public class TrackerWrapper {
	public static final String TAG = "TrackerWrapper";

	public static void init(Context context) {
		Log.i(TAG, "init " + context.getPackageName());
	}

	public static void setCampaign(Uri uri) {
		Log.i(TAG, "setCampaign " + uri);
	}

	public static void sendEvent(String category, String action, String label, long value) {
		Log.i(TAG, "sendEvent " + category + " / " + action + " / " + label + " / " + value);
	}

	public static void sendTransaction(String transactionId, double revenue, String affiliation,
			long tax, long shipping, String sku, String name, long quantity, String category,
			String currencyCode) {
		Log.i(TAG, "sendTransaction " + transactionId + " / " + revenue + " / " + affiliation
				+ " / " + tax + " / " + shipping + " / " + sku + " / " + name + " / " + quantity
				+ " / " + category + " / " + currencyCode);
	}

	public static void autoActivityStart(Activity activity) {
		Log.i(TAG, "autoActivityStart " + activity.getClass().getSimpleName());
	}

	public static void autoActivityStop(Activity activity) {
		Log.i(TAG, "autoActivityStop " + activity.getClass().getSimpleName());
	}
}
