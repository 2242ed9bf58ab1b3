/*
 * Stand-in for the PartyTrack SDK (not rebuilt here): it sends nothing and logs each call with
 * its values under the tag "PartyTrack".
 */
package it.partytrack.sdk;

import android.content.Context;
import android.util.Log;

public class Track {
	public static final String TAG = "PartyTrack";

	public static void start(Context context, int appId, String appKey) {
		Log.i(TAG, "start " + appId + " / " + appKey);
	}

	public static void event(int eventId) {
		Log.i(TAG, "event " + eventId);
	}

	public static void payment(String itemName, float price, String currency, int count) {
		Log.i(TAG, "payment " + itemName + " / " + price + " / " + currency + " / " + count);
	}

	public static void setDebugMode(boolean debug) {
		Log.i(TAG, "setDebugMode " + debug);
	}
}
