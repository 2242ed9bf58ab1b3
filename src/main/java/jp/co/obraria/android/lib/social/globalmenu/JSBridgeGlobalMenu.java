/*
 * Lets page script enable or disable the global menu buttons and show or hide the menu bar. Each
 * JavascriptInterface method runs on a WebView background thread, so each one posts its view work
 * to the UI thread with runOnUiThread. Button positions come from the shared
 * Consts.mGLOBALMenuModelArray, and an index sent from JS is a position in that array.
 * changeEachButtonsStatus reports its outcome by calling the page's Success() or Error(...)
 * functions through wrapLoadUrl.
 */
package jp.co.obraria.android.lib.social.globalmenu;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.obraria.android.lib.social.Consts;
import jp.co.obraria.android.lib.social.MainActivity;
import jp.co.obraria.android.lib.social.R;

/**
 * 
 * GLOBAL-MENU機能を提供するJSBridgeを定義するClass
 *
 */
public class JSBridgeGlobalMenu {

	/**
	 * Contextを保持する
	 */
	private Context mContext;
	/**
	 * MainActivityを持つ
	 */
	private MainActivity mActivity;
	/**
	 * WebViewを保持する
	 */
	private WebView mWebview;

	/**
	 * コンストラクタ
	 * @param activity Contextクラスを取得する
	 */
	public JSBridgeGlobalMenu(final Context activity, final WebView webview) {
		// mContext and mActivity hold the same object; wrapLoadUrl uses mContext, and the view
		// work uses mActivity.
		mContext = activity;
		// The cast throws ClassCastException unless the bridge is built with a MainActivity.
		mActivity = (MainActivity) activity;
		mWebview = webview;
	}

	/**
	 * JSから受け取ったtrue/falseの値（isEnabledString）を元に、
	 * 描画されているGLOBALMENUボタンをを一括で
	 * 「押下可能にする」 or 「押下不可にする」を実行する。
	 * 注意）JSBridgeの機能であるため、ユーザには公開されない。
	 * 
	 * @param isEnabledString	Javascriptでの押下可能/不可能の状態
	 * 								true(押下可能) / false(押下不可能)
	 */
	@JavascriptInterface
	public void 
		changeAllButtonsStatus(final String isEnabledString) 
	{
		// View changes must happen on the UI thread, and this method is called from a WebView
		// background thread.
		mActivity.runOnUiThread(new Runnable() {
			public void 
				run() 
			{
				// Only the exact string "false" disables the buttons; null, "true", "FALSE", "0"
				// or any other text enables them.
				boolean isEnabled;
				
				// JSの第一引数がtrueかfalseか判断する
				if (isEnabledString != null 
					&& isEnabledString.equals("false")
				) 	{
					// GLOABALMENUを押下不可能にする
					isEnabled = false;
				} else {
					// GLOABALMENUを押下可能にする
					isEnabled = true;
				}			
				
				// Every model's resource id must match a view in this activity, because the result
				// of findViewById is used directly.
				for (GlobalMenuModel gmModel : Consts.mGLOBALMenuModelArray) {
					mActivity.findViewById(
							gmModel.getResourceId()
						).setEnabled(isEnabled);
				}
			}
		});
	}
	
	/**
	 * JSからカンマ区切りで受け取ったボタンのインデックスを元に
	 * 描画されているGLOBALMENUのボタンを「押下可能にする」 or 「押下不可にする」を実行する。
	 * 例）3つのボタンの描画状態で "0,1" が入ってきた場合
	 * 		0番目と1番目のボタンを「押下可能」、2番目のボタンを「押下不可」にする
	 * 注意）JSBridgeの機能であるため、ユーザには公開されない。
	 * 
	 * @param isEnabledArrayString	押下可能にするボタンのインデックス（カンマ区切り）
	 */
	@JavascriptInterface
	public void 
		changeEachButtonsStatus(final String isEnabledArrayString) 
	{
		mActivity.runOnUiThread(new Runnable() {
			public void 
				run() 
			{
				boolean isEnabled;
				
				String 	jsCallbackSuccess 	= "Success()";
				String 	jsCallbackError 	= "Error";
				String 	errorJsonString 	= null;
				
				// Null input changes no buttons and calls Error with code 0.
				if (isEnabledArrayString != null) {
					// 受け取った値が「数値 + カンマ」であるかの判断を行う
					final Pattern numberAndCommaPattern 	= Pattern.compile("^[0-9]+(,[0-9]+)*$");
					// The anchored pattern accepts only digit runs separated by single commas,
					// such as "0,2" or "12". Input like "", "0,", ",1" or "0, 1" fails and leads
					// to code 1.
					final Matcher numberAndCommaPatternMatcher 	= 
																	numberAndCommaPattern.matcher(isEnabledArrayString);
					
					if (numberAndCommaPatternMatcher.find()) {
						// 受け取った値が余分な文字を含まない事が確認できたら、配列に変換する
						ArrayList<String> isEnabledArray =new ArrayList<String>(
								Arrays.asList(isEnabledArrayString.split(",", 0)));

						// The buttons listed are enabled and all others are disabled, and indices
						// past the array's end are ignored. For example, with three buttons, "0,2"
						// enables 0 and 2 and disables 1.
						final GlobalMenuModel[] globalMenuModelArray = Consts.mGLOBALMenuModelArray;
						for (int i = 0; i < globalMenuModelArray.length; i++) {

							// インデックスが含まれているボタンを押下可にする
							if (isEnabledArray != null) {
								// Indices are compared as strings, so "01" does not match index 1,
								// whose string is "1". Listing an index twice has no extra effect.
								if (isEnabledArray.indexOf(String.valueOf(i)) != -1) {
									isEnabled	= true;
								} else {
									isEnabled	= false;
								}
							} else {
									// イレギュラーのため、押下可
								isEnabled 	= true;
							}				
							
							mActivity.findViewById(
									globalMenuModelArray[i].getResourceId()
								).setEnabled(isEnabled);
						}
						
						// Success() is sent only after every button has been updated.
						wrapLoadUrl("javascript:" + jsCallbackSuccess);
					} else {
						// The error is passed as a single-quoted string argument, for example
						// Error('{code:1,message:InvalidParameter}'). Its keys are unquoted.
						errorJsonString	= "code:1,message:InvalidParameter";
						
						wrapLoadUrl("javascript:" + jsCallbackError + "('{" +
								errorJsonString + "}')");
					}
				} else {
					errorJsonString	= "code:0,message:NullParameter";
					
					wrapLoadUrl("javascript:" + jsCallbackError + "('{" +
							errorJsonString + "}')");
				}
			}
		});
	}

	/**
	 * メインスレッド上での WebView#loadUrl を実行するヘルパーメソッド。
	 * WebView#loadUrl は他のスレッドからの呼び出しにより JavaScript の callback が発動しなくなる問題の対策。
	 * 
	 * @param script 実行するスクリプト（loadUrl で指定可能な形式）
	 */
	private void 
		wrapLoadUrl(final String script) 
	{
		// Nothing runs when mContext is null, and mContext must be an Activity for the cast. When
		// the caller is already on the UI thread, runOnUiThread runs the load right away.
		if (mContext != null) {
			((Activity)mContext).runOnUiThread(new Runnable() {
				public void run() {
					if (script != null && mWebview != null) {
						mWebview.loadUrl(script);				
					}
				}
			});
		}
	}	
	
	/**
	 * GLOBALMENUを非表示にする
	 * 注意）JSBridgeの機能であるため、ユーザには公開されない。
	 */
	@JavascriptInterface
	public void 
		hideGlobalMenu() 
	{
		mActivity.runOnUiThread(new Runnable() {
			public void 
				run() 
			{
				final Animation hideAnimation 	
					= AnimationUtils.loadAnimation(mActivity, R.anim.hide_animation);
				final LinearLayout globalmenu 	
					= (LinearLayout) mActivity.findViewById(R.id.globalmenu);
				// Only a VISIBLE menu is hidden, so a repeated call does not restart the
				// animation; an INVISIBLE menu is left unchanged.
				if (globalmenu.getVisibility() == View.VISIBLE) {
					globalmenu.startAnimation(hideAnimation);
					globalmenu.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * GLOBALMENUを表示する
	 * 注意）JSBridgeの機能であるため、ユーザには公開されない。
	 */
	@JavascriptInterface
	public void 
		appearGlobalMenu() 
	{
		mActivity.runOnUiThread(new Runnable() {
			public void 
				run() 
			{
				final Animation appearAnimation =
						AnimationUtils.loadAnimation(mActivity, R.anim.appear_animation);
				final LinearLayout globalmenu 	= 
						(LinearLayout) mActivity.findViewById(R.id.globalmenu);
				// Only a GONE menu is shown; an INVISIBLE menu is left unchanged.
				if (globalmenu.getVisibility() == View.GONE) {
					globalmenu.startAnimation(appearAnimation);
					globalmenu.setVisibility(View.VISIBLE);
				}
			}
		});

	}
}
