/*
 * Agreement dialog placed in front of the Tapjoy features. Agreeing calls runTapjoy with the
 * action type given at construction, and declining sends a tracker event.
 */
package jp.co.obraria.appli.android.twoqs;

import android.app.Activity;
import android.content.Context;

import jp.co.obraria.app.android.lib.commons.dialog.BaseAgreementDialog;
import jp.co.obraria.app.android.lib.commons.tracker.TrackerWrapper;

public class TapjoyAgreementDialog extends BaseAgreementDialog
{
    private Activity mActivity;
    private String mActionType;

    TapjoyAgreementDialog(Context context, int eulaVersion, String eulaUrl, String prefKey, String prefFileName, String layoutName, String actionType, String title)
    {
        super(context, eulaVersion, eulaUrl, prefKey, prefFileName, layoutName, title);
        // The context must be an Activity, since runTapjoy later needs one; any other Context
        // throws ClassCastException here.
        mActivity = (Activity)context;
        mActionType = actionType;
    }

    @Override
    public boolean isAgreed()
    {
        return super.isAgreed();
    }

    @Override
    protected void handleDecline()
    {
        super.handleDecline();
        TrackerWrapper.sendEvent("Tapjoy", "agreement", "decline", 1L);
    }

    @Override
    protected void handleAgree()
    {
        super.handleAgree();
        TapjoyHandler.runTapjoy(mActivity, mActionType);
    }

    @Override
    protected void handleCancel()
    {
        // Cancel goes through the base decline handling but sends no tracker event.
        super.handleDecline();
    }
}
