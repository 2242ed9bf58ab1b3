/*
 * A bridge object with no JavaScript-callable methods; its constructor ignores both arguments.
 */
package jp.co.obraria.android.lib.social.youtube;

import android.app.Activity;
import android.webkit.WebView;

/**
 * JSBridge registered as "android_youtube"; nothing calls more than its constructor.
 */
public class JSBridgeYouTube {

	public JSBridgeYouTube(Activity activity, WebView webView) {
	}
}
