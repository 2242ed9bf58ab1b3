/*
 * A JavaScript-callable bridge that passes sku, price and currency unchanged to
 * MainActivity.notifyBillingResult.
 */
package jp.co.obraria.android.lib.social.sendToParty;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import jp.co.obraria.android.lib.social.MainActivity;

/**
 * JSBridge through which the page reports a finished MyCard purchase (JS name "android_party").
 */
public class JSBridgeSendToParty {
	private final Activity mActivity;

	public JSBridgeSendToParty(Activity activity) {
		mActivity = activity;
	}

	@JavascriptInterface
	public void notifyBillingResult(final String sku, final String price, final String currency) {
		// Posted to the UI thread because bridge calls arrive on a WebView thread. The final
		// parameters are captured by the Runnable.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				((MainActivity) mActivity).notifyBillingResult(sku, price, currency);
			}
		});
	}
}
