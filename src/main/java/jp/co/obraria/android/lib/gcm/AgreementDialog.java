/*
 * A splash terms-of-use dialog whose agreement is stored under lib_gcm_eula_version in the
 * preference file lib_gcm_agreement. shouldShow stays true until that stored version reaches
 * eulaVersion.
 */
package jp.co.obraria.android.lib.gcm;

import android.app.Activity;

import jp.co.obraria.android.lib.social.R;
import jp.co.obraria.app.android.lib.commons.dialog.BaseAgreementDialog;

/**
 * Splash terms-of-use dialog: after agreement the DismissHooker is called; decline or cancel
 * only close it.
 */
public class AgreementDialog extends BaseAgreementDialog {
	private DismissHooker mDismissHooker;

	public AgreementDialog(Activity activity, int eulaVersion, String eulaUrl) {
		super(activity, eulaVersion, eulaUrl, "lib_gcm_eula_version", "lib_gcm_agreement", "lib_gcm_agreement_dialog",
				activity.getString(R.string.LIB_GCM_DIALOG_TITLE));
	}

	public boolean shouldShow() {
		return !isAgreed();
	}

	public void showAgreement() {
		show();
	}

	public void setDismissHooker(DismissHooker hooker) {
		mDismissHooker = hooker;
	}

	public void onPause() {
		// Closes the dialog without recording anything, so shouldShow is still true next time.
		mDialog.dismiss();
	}

	@Override
	protected void handleAgree() {
		super.handleAgree();
		// Runs only after the version has been saved and the dialog dismissed. setDismissHooker
		// must have been called before the user can agree.
		mDismissHooker.handleDismiss();
	}
}
