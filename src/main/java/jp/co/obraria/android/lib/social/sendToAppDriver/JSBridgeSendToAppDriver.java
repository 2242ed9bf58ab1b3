/*
 * A JavaScript-callable bridge that forwards to MainActivity.notifyAppDriverHandler on the UI
 * thread.
 */
package jp.co.obraria.android.lib.social.sendToAppDriver;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import jp.co.obraria.android.lib.social.MainActivity;

/**
 * JSBridge through which the page reports an AppDriver result (JS name "android_appdrive").
 */
public class JSBridgeSendToAppDriver {
	private final Activity mActivity;

	public JSBridgeSendToAppDriver(Activity activity) {
		mActivity = activity;
	}

	@JavascriptInterface
	public void notifyAppDriverHandler() {
		// JavaScript interface calls arrive on a WebView background thread, so the call is posted
		// to the UI thread. The activity must be a MainActivity or the cast fails there.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				((MainActivity) mActivity).notifyAppDriverHandler();
			}
		});
	}
}
