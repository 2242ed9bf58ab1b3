/*
 * Agree, Decline and back or outside cancel are routed to the overridable handleAgree,
 * handleDecline and handleCancel. Only handleAgree writes state: it stores eulaVersion so that
 * isAgreed turns true. mDialog is protected so subclasses can reach views in the layout.
 */
package jp.co.obraria.app.android.lib.commons.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.obraria.android.lib.social.R;

/**
 * Terms-of-use dialog: shows eulaUrl in a WebView and keeps the agreed version under prefKey in
 * the preference file prefFileName. A null title shows no title bar.
 */
public class BaseAgreementDialog {
	protected final Dialog mDialog;
	private final Context mContext;
	private final int mEulaVersion;
	private final String mPrefKey;
	private final String mPrefFileName;

	public BaseAgreementDialog(Context context, int eulaVersion, String eulaUrl, String prefKey,
			String prefFileName, String layoutName, String title) {
		mContext = context;
		mEulaVersion = eulaVersion;
		mPrefKey = prefKey;
		mPrefFileName = prefFileName;
		mDialog = new Dialog(context, android.R.style.Theme_Material_Light_Dialog);
		if (title == null) {
			// requestWindowFeature must come before setContentView, which is why the title is
			// handled first.
			mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else {
			mDialog.setTitle(title);
		}
		// layoutName is looked up by name in the app's package. It must name an existing layout
		// that has the progress, WebView and button ids used below.
		mDialog.setContentView(context.getResources().getIdentifier(layoutName, "layout", context.getPackageName()));
		mDialog.setOnCancelListener(d -> handleCancel());
		final View progress = mDialog.findViewById(R.id.lib_gcm_agreement_progress);
		WebView webView = (WebView) mDialog.findViewById(R.id.lib_gcm_agreement_webview_agreement);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				progress.setVisibility(View.GONE);
			}
		});
		webView.loadUrl(eulaUrl);
		mDialog.findViewById(R.id.lib_gcm_agreement_agree_button).setOnClickListener(v -> handleAgree());
		mDialog.findViewById(R.id.lib_gcm_agreement_decline_button).setOnClickListener(v -> handleDecline());
	}

	public boolean isAgreed() {
		// A missing value reads as 0. For example, a stored 2 with eulaVersion 3 gives false, so
		// raising the version asks everyone again. An eulaVersion of 0 counts as agreed with
		// nothing stored.
		return mContext.getSharedPreferences(mPrefFileName, Context.MODE_PRIVATE).getInt(mPrefKey, 0) >= mEulaVersion;
	}

	public void show() {
		mDialog.show();
	}

	protected void handleAgree() {
		mContext.getSharedPreferences(mPrefFileName, Context.MODE_PRIVATE).edit().putInt(mPrefKey, mEulaVersion).apply();
		mDialog.dismiss();
	}

	protected void handleDecline() {
		mDialog.dismiss();
	}

	protected void handleCancel() {
		mDialog.dismiss();
	}
}
