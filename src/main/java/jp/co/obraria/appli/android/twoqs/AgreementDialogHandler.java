/*
 * Shows an agreement dialog when message 1 arrives and sends message 9 once the user has agreed.
 * If agreement is already recorded, 9 goes out at once; otherwise it goes out later from the
 * dialog's agree callback. The handler registers itself with the MessageSender passed to its
 * constructor and keeps that sender so the inner dialog class can reuse it. Agree, decline and
 * cancel each send one tracker event under the same category. Only agree leads on to message 9,
 * which PartyHandler uses to start tracking.
 */
package jp.co.obraria.appli.android.twoqs;

import android.content.Context;

import java.util.Map;

import jp.co.obraria.android.agreement.AgreementDialog;
import jp.co.obraria.android.lib.social.Consts;
import jp.co.obraria.android.lib.social.MessageHandler;
import jp.co.obraria.android.lib.social.MessageSender;
import jp.co.obraria.app.android.lib.commons.tracker.TrackerWrapper;

public class AgreementDialogHandler implements MessageHandler
{
    public  static final String GA_AGREEMENTDIALOG_CATEGORY     = "CY許諾画面";
    public  static final String GA_AGREEMENTDIALOG_AGREE_LABEL  = "同意";
    public  static final String GA_AGREEMENTDIALOG_DECLINE_LABEL = "同意しない";
    public  static final String GA_AGREEMENTDIALOG_CANCEL_LABEL = "キャンセル";

	private MessageSender mMessageSender;

	public AgreementDialogHandler(MessageSender ms)
	{
		ms.registerHandler(this);
		mMessageSender = ms;
	}

	public void handleMessage(Context c, int messageId, Map<String, String> itemMap)
	{
		switch(messageId){
		case 1:
		{
	    	String url = "http://agreement.example/QAT/001/";
	    	CustomAgreementDialog agreementDialog = new CustomAgreementDialog(c, 20140804, url, true, "使用條款", "同意", "不同意");
	    	// An earlier agreement skips the dialog entirely and sends 9 at once, so both paths
	    	// reach tracking through message 9 with a null map.
	    	if(agreementDialog.isAgreed()){
	    		mMessageSender.notifyHandlers(c, 9, null);
	    		return;
	    	}
	    	agreementDialog.show();
			break;
		}
		}
	}
	
	class CustomAgreementDialog extends AgreementDialog 
	{
		private Context mContext;
		public CustomAgreementDialog(Context context, int eulaVersion, String eulaUrl,
				boolean toolbarEnabled, String dialogTitle, String agreeButtonText, String declineButtonText) {
			super(context, eulaVersion, eulaUrl, toolbarEnabled, dialogTitle, agreeButtonText, declineButtonText);
			mContext = context;
		}
		public CustomAgreementDialog(Context context, int eulaVersion, String eulaUrl,
				boolean toolbarEnabled) {
			super(context, eulaVersion, eulaUrl, toolbarEnabled);
			mContext = context;
		}
		@Override
		public void onAgree() {
			super.onAgree();
            TrackerWrapper.sendEvent(GA_AGREEMENTDIALOG_CATEGORY, Consts.GA_BUTTON_ACTION, GA_AGREEMENTDIALOG_AGREE_LABEL, 1L);
			// Uses the Context saved at construction, because onAgree receives none.
			mMessageSender.notifyHandlers(mContext, 9, null);
		}
        @Override
        public void onDecline() {
            super.onDecline();
            TrackerWrapper.sendEvent(GA_AGREEMENTDIALOG_CATEGORY, Consts.GA_BUTTON_ACTION, GA_AGREEMENTDIALOG_DECLINE_LABEL, 1L);
        }
        @Override
        public void onCancel() {
            super.onCancel();
            TrackerWrapper.sendEvent(GA_AGREEMENTDIALOG_CATEGORY, Consts.GA_BUTTON_ACTION, GA_AGREEMENTDIALOG_CANCEL_LABEL, 1L);
        }
	}
}
