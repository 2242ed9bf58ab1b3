/*
 * Exposes one JS-callable method that forwards a link name to Google Analytics as an event through
 * TrackerWrapper. The class holds no state.
 */
package jp.co.obraria.android.lib.social.sendToGA;

import android.webkit.JavascriptInterface;

import jp.co.obraria.android.lib.social.Consts;
import jp.co.obraria.app.android.lib.commons.tracker.TrackerWrapper;

/**
 * 
 * GoogleAnalyticsの送信機能を提供するJSBridgeを定義するClass
 *
 */
public class JSBridgeSendToGA {
	
	/**
	 * JSBridgeを使ってJavascriptにて選択されたリンク情報をGAに送信する
	 * 注意）JSBridgeの機能であるため、ユーザには公開されない。
	 * 引数のlinkNameを"Web内リンク"をCategoryとして送信する。
	 */	
	@JavascriptInterface
	public void 
		sendLinkInfo(String linkName) 
	{
		// The category is fixed and the action comes from Consts. linkName is used as the label as
		// it is, with the value 1 for each call.
		TrackerWrapper.sendEvent("Web内リンク", Consts.GA_BUTTON_ACTION, linkName,1L);
	}
}
