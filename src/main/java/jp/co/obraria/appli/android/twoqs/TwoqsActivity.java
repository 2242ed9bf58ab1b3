/*
 * Main activity that receives the Tapjoy full-screen ad callbacks requested by
 * TapjoyHandler.runTapjoy. It shows the ad once it has loaded and only logs a failure.
 */
package jp.co.obraria.appli.android.twoqs;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyFullScreenAdNotifier;

import jp.co.obraria.android.lib.social.MainActivity;
import jp.co.obraria.app.android.lib.commons.log.DLog;

public class TwoqsActivity extends MainActivity implements TapjoyFullScreenAdNotifier
{ 
    @Override
    public void getFullScreenAdResponse()
    {
        TapjoyConnect.getTapjoyConnectInstance().showFullScreenAd();
    }

    @Override
    public void getFullScreenAdResponseFailed(int errorCode)
    {
        // The error code is not included in the log message.
        DLog.d("TAPJOY", "failed to load direct video");
    }
}
