/*
 * Opens Tapjoy content when message 4 arrives, using the map's type value to choose between the
 * offer wall ("app") and a full-screen video ("video"). TapjoyAgreementDialog also calls runTapjoy
 * after agreement. runTapjoy connects only when no connect instance exists yet, then fetches the
 * shared connect instance for each request.
 */
package jp.co.obraria.appli.android.twoqs;

import android.app.Activity;
import android.content.Context;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;
import com.tapjoy.TapjoyFullScreenAdNotifier;
import com.tapjoy.TapjoyLog;

import java.util.Hashtable;
import java.util.Map;

import jp.co.obraria.android.lib.social.Consts;
import jp.co.obraria.android.lib.social.MessageHandler;
import jp.co.obraria.android.lib.social.MessageSender;
import jp.co.obraria.app.android.lib.commons.tracker.TrackerWrapper;
import jp.co.obraria.app.android.lib.cybirdid.ObrariaCommonUserId;

// Tapjoy
public class TapjoyHandler implements MessageHandler
{
    public TapjoyHandler(MessageSender ms)
    {
        ms.registerHandler(this);
    }
    
    @Override
    public void handleMessage(Context c, int messageId, Map<String, String> itemMap)
    {
        switch(messageId)
        {
        case 4:
        {
            String type = "";
            if(itemMap.containsKey("type")) {
                type = itemMap.get("type");
            }

            // tapjoy の準備
            if(Consts.isDebugable()) {
                TapjoyLog.enableLogging(true);
            }

            // The context must be an Activity here. For "video" it must also implement
            // TapjoyFullScreenAdNotifier, as TwoqsActivity does.
            runTapjoy((Activity) c, type);

            break;
        }
        }
    }

    public static void runTapjoy(Activity activity, String type)
    {
        // Connection setup runs only while no connect instance exists. The user id is set right
        // after requestTapjoyConnect, so that call must leave an instance in place before it
        // returns.
        if(TapjoyConnect.getTapjoyConnectInstance() == null) {
            Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
            connectFlags.put("disable_persistent_ids", "true");
            connectFlags.put("enable_logging", "true");

            String id = activity.getResources().getString(R.string.TAPJOY_APPID);
            String key = activity.getResources().getString(R.string.TAPJOY_APP_SECRET_KEY);

            TapjoyConnect.requestTapjoyConnect(activity.getApplicationContext(), id, key, connectFlags,
                    new TapjoyConnectNotifier() {
                        @Override
                        public void connectSuccess() {
                        }
                        
                        @Override
                        public void connectFail() {
                        }
                    });

            TapjoyConnect.getTapjoyConnectInstance().setUserID(ObrariaCommonUserId.get(activity));
        }
        
        // Any other type, including the empty default used when the map has no type key, does
        // nothing after the connection check.
        if(type.equals("app"))
        {
            String offerId = activity.getResources().getString(R.string.TAPJOY_OFFER_CURRENCY_ID);
            TapjoyConnect.getTapjoyConnectInstance().showOffersWithCurrencyID(offerId, false);

            // GoogleAnalytics
            TrackerWrapper.sendEvent("Tapjoy", "ポイント貯める", "show offer wall", 1L);
        }
        else if(type.equals("video"))
        {
            String videoId = activity.getResources().getString(R.string.TAPJOY_VIDEO_CURRENCY_ID);
            // The ad response comes back to the activity through the notifier interface, where
            // TwoqsActivity shows the ad.
            TapjoyConnect.getTapjoyConnectInstance().getFullScreenAdWithCurrencyID(videoId, (TapjoyFullScreenAdNotifier)activity);
            
            // GoogleAnalytics
            TrackerWrapper.sendEvent("Tapjoy", "ポイント貯める", "show direct-play video", 1L);
        }
    }
}
