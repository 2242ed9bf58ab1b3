/*
 * Runs one download through AsyncDownloadTask behind a dialog that holds a progress view and an
 * error view, only one of which is visible at a time. startDownloadDialog builds the dialog once,
 * shows the progress view and starts a task. The task reports back through setResult or
 * showErrorDialog. Retry just calls startDownloadDialog again and reuses the same dialog.
 */
package jp.co.obraria.android.lib.social.file;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import jp.co.obraria.android.lib.social.R;

/** Download dialog for AsyncDownloadTask: progress with Cancel, then redirect on success or an error state with Retry/OK. */
public class DialogManager {
	private final Context mContext;
	private final WebView mWebView;
	private final String mMessage;
	private final String mUrl;
	private final String mRedirect;
	private final String mError;
	private final String mHash;
	private Dialog mDialog;
	private AsyncDownloadTask mTask;

	public DialogManager(Context context, WebView webView, String message, String url,
			String redirect, String error, String hash) {
		mContext = context;
		mWebView = webView;
		mMessage = message;
		mUrl = url;
		mRedirect = redirect;
		mError = error;
		mHash = hash;
	}

	public void startDownloadDialog() {
		if (mDialog == null) {
			mDialog = new Dialog(mContext);
			mDialog.setContentView(R.layout.dialog);
			// Not cancelable, so the back key cannot close the dialog; only the buttons and
			// setResult act on it.
			mDialog.setCancelable(false);
			((TextView) mDialog.findViewById(R.id.messageView1)).setText(mMessage);
			((TextView) mDialog.findViewById(R.id.messageView2)).setText(mError);
			mDialog.findViewById(R.id.buttonCnacel).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mTask.cancel(true);
				}
			});
			mDialog.findViewById(R.id.buttonRetry).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startDownloadDialog();
				}
			});
			mDialog.findViewById(R.id.buttonOK).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
		}
		showState(true);
		// A new task is made on every call, because an AsyncTask instance can execute only once.
		// The url and the hash are its two parameters.
		mTask = new AsyncDownloadTask(mContext, this);
		mTask.execute(mUrl, mHash);
	}

	/** Closes the dialog; on success loads the redirect URL in the WebView. */
	public void setResult(boolean result) {
		mDialog.dismiss();
		if (result) {
			mWebView.loadUrl(mRedirect);
		}
	}

	public void showErrorDialog() {
		showState(false);
	}

	private void showState(boolean downloading) {
		// downloading true shows downloadDialog and hides errorDialog, and false does the reverse.
		// Calling show on a dialog that is already showing keeps it showing.
		mDialog.findViewById(R.id.downloadDialog).setVisibility(downloading ? View.VISIBLE : View.GONE);
		mDialog.findViewById(R.id.errorDialog).setVisibility(downloading ? View.GONE : View.VISIBLE);
		mDialog.show();
	}
}
