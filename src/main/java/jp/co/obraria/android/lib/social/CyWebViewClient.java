/*
 * The main screen's WebViewClient. onReceivedError sets mHasError and onPageStarted clears it, so
 * onPageFinished leaves the reload layout showing after a failed load and hides it only after a
 * clean one.
 */
package jp.co.obraria.android.lib.social;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.regex.Pattern;

import jp.co.obraria.app.android.lib.commons.log.DLog;
import jp.co.obraria.app.android.lib.commons.tracker.TrackerWrapper;

/**
 * The main screen's WebViewClient: billing links go to MainActivity.handler, a failed page shows
 * the reload layout, and paths matching Consts.urlPatternToSendList send one analytics event.
 */
public class CyWebViewClient extends WebViewClient {
	private final MainActivity mActivity;
	private boolean mHasError = false;

	public CyWebViewClient(MainActivity activity) {
		mActivity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Uri uri = Uri.parse(url);
		// Opaque URIs such as mailto: are ruled out first, because Uri.getQueryParameter throws on
		// them. Any URL without the billing item parameter loads normally.
		if (!uri.isHierarchical() || uri.getQueryParameter(Consts.BILLING_REQUEST_ITEM) == null) {
			return false;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		for (String name : uri.getQueryParameterNames()) {
			// For a repeated query name only the first value is kept, since getQueryParameter
			// returns the first one.
			params.put(name, uri.getQueryParameter(name));
		}
		DLog.d(Consts.TAG, "CyWebViewClient billing request " + params);
		Message msg = mActivity.handler.obtainMessage();
		msg.obj = params;
		mActivity.handler.sendMessage(msg);
		// Returning true stops the WebView from loading the billing URL; MainActivity.handler
		// receives the parameter map as msg.obj.
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		mHasError = false;
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		DLog.e(Consts.TAG, "CyWebViewClient error " + errorCode + " " + description + " " + failingUrl);
		mHasError = true;
		mActivity.setReloadLayoutVisibility(true);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (mHasError) {
			return;
		}
		mActivity.setReloadLayoutVisibility(false);
		String path = Uri.parse(url).getPath();
		if (path == null) {
			return;
		}
		// For example, /shop/top becomes shop/top. find matches anywhere in the path, and the
		// break keeps it to at most one event per page.
		path = path.startsWith("/") ? path.substring(1) : path;
		for (Pattern pattern : Consts.urlPatternToSendList) {
			if (pattern.matcher(path).find()) {
				TrackerWrapper.sendEvent(Consts.GA_NORMAL_URL_CATEGORY, Consts.GA_NORMAL_URL_ACTION, path, 1L);
				break;
			}
		}
	}
}
