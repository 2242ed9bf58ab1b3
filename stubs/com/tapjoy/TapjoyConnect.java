/*
 * Stand-in for the Tapjoy SDK (not rebuilt here): no network; it logs each call with its values
 * under the tag "Tapjoy". It has no ads, so an ad request always fails.
 */
package com.tapjoy;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

public class TapjoyConnect {
	public static final String TAG = "Tapjoy";
	/** Error code reported when there is no full-screen ad to give. */
	public static final int NO_AD = 1;

	private static TapjoyConnect sInstance;

	private TapjoyConnect() {
	}

	public static void requestTapjoyConnect(Context context, String appId, String secretKey,
			Hashtable<String, Object> flags, TapjoyConnectNotifier notifier) {
		Log.i(TAG, "requestTapjoyConnect " + appId + " / " + secretKey + " / " + flags);
		sInstance = new TapjoyConnect();
		// Success is reported before this method returns, with no network call. The Tapjoy SDK
		// notifies only after contacting its server.
		notifier.connectSuccess();
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return sInstance;
	}

	public void setUserID(String userId) {
		Log.i(TAG, "setUserID " + userId);
	}

	public void showOffersWithCurrencyID(String currencyId, boolean enableSelector) {
		Log.i(TAG, "showOffersWithCurrencyID " + currencyId + " / " + enableSelector);
	}

	public void getFullScreenAdWithCurrencyID(String currencyId,
			TapjoyFullScreenAdNotifier notifier) {
		Log.i(TAG, "getFullScreenAdWithCurrencyID " + currencyId);
		// Always fails with NO_AD, while the SDK requests an ad from its server.
		notifier.getFullScreenAdResponseFailed(NO_AD);
	}

	public void showFullScreenAd() {
		Log.i(TAG, "showFullScreenAd");
	}
}
