/*
 * A terms-of-use dialog that stores its agreement under agreement_eula_version in the preference
 * file agreement, apart from the GCM dialog. The base class's button and cancel handlers are sent
 * to the public onAgree, onDecline and onCancel. Those methods then run the base save-and-dismiss
 * code.
 */
package jp.co.obraria.android.agreement;

import android.content.Context;
import android.widget.Button;

import jp.co.obraria.android.lib.social.R;
import jp.co.obraria.app.android.lib.commons.dialog.BaseAgreementDialog;

/**
 * Terms-of-use dialog with its own texts; the title bar is shown only when toolbarEnabled.
 * onAgree/onDecline/onCancel are the base actions, so overrides call super first.
 */
public class AgreementDialog extends BaseAgreementDialog {

	public AgreementDialog(Context context, int eulaVersion, String eulaUrl, boolean toolbarEnabled) {
		this(context, eulaVersion, eulaUrl, toolbarEnabled, context.getString(R.string.LIB_GCM_DIALOG_TITLE),
				context.getString(R.string.LIB_GCM_DIALOG_AGREE), context.getString(R.string.LIB_GCM_DIALOG_DECLINE));
	}

	public AgreementDialog(Context context, int eulaVersion, String eulaUrl, boolean toolbarEnabled,
			String dialogTitle, String agreeButtonText, String declineButtonText) {
		// A false toolbarEnabled passes a null title, which makes the base dialog hide its title
		// bar. The button labels are set after super returns, because only then does the layout
		// exist.
		super(context, eulaVersion, eulaUrl, "agreement_eula_version", "agreement", "lib_gcm_agreement_dialog",
				toolbarEnabled ? dialogTitle : null);
		((Button) mDialog.findViewById(R.id.lib_gcm_agreement_agree_button)).setText(agreeButtonText);
		((Button) mDialog.findViewById(R.id.lib_gcm_agreement_decline_button)).setText(declineButtonText);
	}

	/**
	 * The base click listener reaches this through handleAgree. A subclass that overrides onAgree
	 * without calling super.onAgree skips both saving the version and dismissing the dialog.
	 */
	public void onAgree() {
		// This calls the base handleAgree directly, because this.handleAgree would dispatch to the
		// override below and recurse back here.
		super.handleAgree();
	}

	public void onDecline() {
		super.handleDecline();
	}

	public void onCancel() {
		super.handleCancel();
	}

	@Override
	protected void handleAgree() {
		onAgree();
	}

	@Override
	protected void handleDecline() {
		onDecline();
	}

	@Override
	protected void handleCancel() {
		onCancel();
	}
}
