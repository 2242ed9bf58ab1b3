/*
 * Runs the app's main screen: one WebView that shows the web pages, plus a bottom global-menu bar
 * of native buttons. onCreate sizes the menu bar, starts GCM and analytics, and registers the
 * in-app billing listener. onResume builds the WebView once, with JavaScript bridges and an
 * identifying header, then loads the start page or a push link. A purchase starts when a message
 * reaches handler, comes back through the IabUtilities listener, and ends either as a result page
 * posted in the WebView or as a call to the billing API. Menu sound effects use a SoundPool that
 * is released in onStop and rebuilt in onResume.
 */
package jp.co.obraria.android.lib.social;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.co.obraria.android.lib.gcm.GCMUtilities;
import jp.co.obraria.android.lib.social.globalmenu.GlobalMenuModel;
import jp.co.obraria.android.lib.social.globalmenu.JSBridgeGlobalMenu;
import jp.co.obraria.android.lib.social.sendToAppDriver.JSBridgeSendToAppDriver;
import jp.co.obraria.android.lib.social.sendToGA.JSBridgeSendToGA;
import jp.co.obraria.android.lib.social.sendToParty.JSBridgeSendToParty;
import jp.co.obraria.android.lib.social.sound.JSBridge;
import jp.co.obraria.android.lib.social.sound.JSBridgeCrypt;
import jp.co.obraria.android.lib.social.youtube.JSBridgeYouTube;
import jp.co.obraria.app.android.lib.applauncher.AppLauncherConsts;
import jp.co.obraria.app.android.lib.commons.http.AsyncHttpClient;
import jp.co.obraria.app.android.lib.commons.http.AsyncHttpResponseHandler;
import jp.co.obraria.app.android.lib.commons.http.RequestParams;
import jp.co.obraria.app.android.lib.commons.log.DLog;
import jp.co.obraria.app.android.lib.commons.security.popgate.Codec;
import jp.co.obraria.app.android.lib.commons.tracker.TrackerWrapper;
import jp.co.obraria.app.android.lib.cybirdid.ObrariaCommonUserId;
import jp.co.obraria.app.android.lib.iab.v3.util.IabUtilities;
import jp.co.obraria.app.android.lib.iab.v3.util.Purchase;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 各ページへ遷移用の webView が存在するメイン画面です
 */
public class MainActivity extends Activity {

    /**
     * Opened in onCreate before initIab runs, so the purchase listener can read it; a true value
     * stored under an order id makes the listener skip the billing API call.
     */
    private SharedPreferences sPrefs;
    private WebView           mWebView;
    /**
     * Sent with every loadUrl this activity makes: the initial page, push links and menu links.
     * When it is null together with mWebView, setUpWebView runs the full WebView setup.
     */
    private HashMap<String, String> mHeaders;
    private ProgressBar       mProgressBar;
    private Button            mReloadButton;
    private RelativeLayout    mReloadLayout;
    private SoundPool         mSoundPool;
    private JSBridge          mJSBridge                   = null;
    private JSBridgeCrypt     mJSBridgeCrypt              = null;
    private JSBridgeGlobalMenu mJSBridgeGlobalMenu        = null;
    private JSBridgeYouTube   mJSBridgeYouTube            = null;
    private JSBridgeSendToGA  mJSBridgeSendToGA           = null;
    private JSBridgeSendToAppDriver mJSBridgeSendToAppDriver = null;
    private JSBridgeSendToParty mJSBridgeSendToParty      = null;
    /**
     * Id returned by SoundPool.load for the menu sound; it only has meaning for the pool that
     * loaded it, and initSESound replaces it whenever the pool is rebuilt.
     */
    private int               mSoundId;

    /**
     * Last "bid" value handed to buyItem as the developer payload; Google Play returns it in the
     * purchase, and the listener sends it as the bid field.
     */
    private String mDeveloperPayload;
    /**
     * Set only by handler and read later by the purchase listener and setResultPage, since the
     * purchase result arrives asynchronously; it stays null until the first billing message.
     */
    HashMap<String, String> mBillingRequestParams = null;

    /**
     * Receives billing request parameters and starts the purchase flow
     */
    public Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                // msg.obj must be a HashMap<String, String>. It is kept in the field rather than a
                // local, because its "url" and "bid" entries are needed again when Google Play
                // reports the purchase.
                mBillingRequestParams = (HashMap<String, String>) msg.obj;
                if (mBillingRequestParams.containsKey("inapp")) {
                    DLog.d(Consts.TAG, "handler#handleMessage() inapp: " + mBillingRequestParams.get("inapp"));
                    DLog.d(Consts.TAG, "mDeveloperPlay = " + mDeveloperPayload);
                    String itemId = mBillingRequestParams.get("inapp");
                    if (!TextUtils.isEmpty(itemId)) {
                        DLog.d(Consts.TAG, "itemID: " + itemId);
                        // buyItem runs only when "inapp" is non-empty and a "bid" key exists; for
                        // example {inapp=item1, bid=B1} buys item1 with payload B1, while a map
                        // without "bid" starts nothing.
                        if (mBillingRequestParams.containsKey("bid")) {
                            mDeveloperPayload = mBillingRequestParams.get("bid");
                            DLog.d(Consts.TAG, "BIDID: " + mDeveloperPayload);
                            DLog.d(Consts.TAG, "handler#handleMessage() launchPurchaseFlow()");
                            IabUtilities.getUtilitiesObj().buyItem(MainActivity.this, itemId, mDeveloperPayload);
                        }
                    }
                }
            }
        }
    };

    /**
     * アプリ起動時に呼ばれるコールバックです
     *
     * @param savedInstanceState
     *            Bundle instance
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_social_activity_main);

        // The screen width becomes the menu bar's width; API 13 and later read it through getSize,
        // older versions through the deprecated getWidth.
        Display display = getWindowManager().getDefaultDisplay();
        float displaySize = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point point = new Point();
            display.getSize(point);
            displaySize = point.x;
        } else {
            displaySize = display.getWidth();
        }
        LinearLayout globalmenu = (LinearLayout)findViewById(R.id.globalmenu);
        float gmIconHeight = Consts.getGlobalMenuIconHeight();
        float gmIconWidth = Consts.getGlobalMenuIconWidth();
        // The icon's aspect ratio is scaled to the screen width; for example, a 1080 px screen
        // with a 640×100 icon gives 1080/640 = 1.6875, so the bar is 168.75 px high, cast to 168.
        float rateDisplaySizeWithGMIcSize = displaySize / gmIconWidth;
        float globalMenuHeightWithRate = gmIconHeight * rateDisplaySizeWithGMIcSize;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                (int)displaySize, (int)globalMenuHeightWithRate);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        globalmenu.setLayoutParams(layoutParams);

        // Unless the WebView may lie over the menu, it is placed above the menu bar so the page
        // never slides under the buttons.
        if (!Consts.isWebViewOverlapGlobalMenu()) {
            RelativeLayout.LayoutParams overlapParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            overlapParams.addRule(RelativeLayout.ABOVE, R.id.globalmenu);
            WebView webView = (WebView)findViewById(R.id.lib_social_webview);
            webView.setLayoutParams(overlapParams);
        }

        // Set debuggable
        DLog.setDebuggable(Consts.isDebugable());

        // Start GCM
        GCMUtilities.runGCM(MainActivity.this);

        String regId = GCMUtilities.getRegistrationId(MainActivity.this);
        DLog.d(Consts.TAG, "GCM registration id = " + regId);

        // キャンペーンコードを GoogleAnalytics にセットします
        Intent intent = getIntent();
        // Intent.getData() is null when the app is started without a URI, and the result is handed
        // to setCampaign as-is.
        Uri uri = intent.getData();
        TrackerWrapper.init(getApplicationContext());
        TrackerWrapper.setCampaign(uri);

        // Must come before initIab, because the listener registered there reads sPrefs.
        sPrefs = getSharedPreferences(Consts.SP_FILE_NAME, Activity.MODE_PRIVATE);

        // Makes the hardware volume keys adjust the music stream, which is the stream the
        // SoundPool plays on.
        if (Consts.isPlaySound()) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }

        // The billing listener and IAB setup are skipped entirely when WITHOUT_USING_GL_PURCHASE
        // is set; handler can still call buyItem, but no result listener is registered from here.
        if (!Consts.WITHOUT_USING_GL_PURCHASE) {
            initIab();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        // mJSBridge exists only when isPlaySound was true at WebView setup, so the null check
        // covers launches where setup has not yet run.
        if (Consts.isPlaySound() && mJSBridge != null) {
            mJSBridge.pauseAllSEFile();
            mJSBridge.pauseSoundFile();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (Consts.isPlaySound()) {
            if (mJSBridge != null) {
                mJSBridge.pauseAllSEFile();
                mJSBridge.pauseSoundFile();
            }
            // The pool is released so it holds no audio resources while the activity is hidden;
            // onResume calls initSESound, which builds a new one.
            if (mSoundPool != null) {
                mSoundPool.release();
                mSoundPool = null;
            }
        }

        super.onStop();
    }

    @Override
    public void onResume() {
        hideToast();
        // Both setup methods only run fully while their fields are null, so real work happens on
        // the first resume. setUpWebView must run before the steps below, because it creates
        // mWebView, mHeaders and mJSBridge.
        setUpReloadButton();
        setUpWebView();
        // Push parameters come from the launch intent; when they are not empty, the push URL is
        // loaded after setUpWebView's initial loadUrl, so the push page replaces the start page.
        final String pushParameter = GCMUtilities.parseParametersString(getIntent());
        if (!"".equals(pushParameter)) {
            final String updatePushLink = Consts.PUSH_LINK + pushParameter;
            DLog.e(Consts.TAG, "the new url is " + updatePushLink);
            DLog.e(Consts.TAG, "the top url is " + Consts.GLOBALMENU_00_LINK);
            mWebView.loadUrl(updatePushLink, mHeaders);
        }

        // Resumes only audio that the bridge itself reports as paused, such as the audio paused in
        // onPause.
        if (Consts.isPlaySound() && mJSBridge != null && mJSBridge.isPaused) {
            mJSBridge.resumeAllSESoundFile();
            mJSBridge.resumeSoundFile();
        }

        // menu_sound
        if (Consts.isPlayedMenuSound() && !Consts.getMenuSoundFileName().equals("")) {
            // Runs on every resume because onStop releases the pool; without it the menu sound
            // would stop working after the app returns from the background.
            initSESound(Consts.getMenuSoundFileName());
        }

        super.onResume();
    }

    /**
     * Initialize In-App Billing interface
     */
    private void initIab() {
        // enable debug logging
        if (Consts.isDebugable()) {
            // This is the billing library's own Consts class, not the one in this package.
            jp.co.obraria.app.android.lib.iab.v3.util.Consts.setDebugMode(true);
        }

        // set the listener when got items are returned
        IabUtilities.getUtilitiesObj().setResultReturnedListener(
            new IabUtilities.OnResultReturnedListener() {

                @Override
                public void OnItemsReturned(Purchase purchase, String extra) {
                    // Called for consumable purchases. The extra value decides the path:
                    // PURCHASE_FINISHED shows the result page, and any other value goes to
                    // billing-API verification unless the order id is already marked.
                    DLog.d(Consts.TAG, "#OnItemsReturned purchase: " + purchase);
                    DLog.d(Consts.TAG, "#OnItemsReturned purchase.getOrderId(): " + purchase.getOrderId());

                    // combine params
                    final String orderId = (purchase.getOrderId() != null) ? purchase.getOrderId() : "";
                    final String developerPayload = purchase.getDeveloperPayload();
                    final String result = "0"; // 0: purchased
                    final String purchaseData = purchase.getOriginalJson();
                    final String signature = purchase.getSignature();
                    // A null order id becomes "" before formatting; for example, payload B1 and
                    // order O1 give "bid=B1&receipt=O1&result=0&purchaseData={...}&signature=S".
                    final String params = String.format(
                            "bid=%s&receipt=%s&result=%s&purchaseData=%s&signature=%s",
                            developerPayload, orderId, result, purchaseData, signature);
                    DLog.d(Consts.TAG, "#OnItemsReturned params: " + params);
                    // This encoded value is only logged here; setResultPage and sendBillingApi
                    // each encode params again themselves.
                    String encodeParams = Codec.encode(params);
                    DLog.d(Consts.TAG, "#OnItemsReturned encoded: " + encodeParams);

                    // A finished purchase needs the request params from handler: it is dropped
                    // with an error when they are null or have no "url", and it never reaches the
                    // sPrefs check or the billing API.
                    if (extra.equals(IabUtilities.PURCHASE_FINISHED)) {
                        // クライアントのBIDIDとシリアルコードを送信
                        if (mBillingRequestParams == null) {
                            IabUtilities.error(purchase + " did not call postUrl() because mBillingRequestParams is null.");
                            return;
                        }

                        if (mBillingRequestParams.containsKey("url")) {
                            setResultPage(purchase, orderId, params);
                            return;
                        } else {
                            IabUtilities.error("result url not set. developer payload = " + mBillingRequestParams.get("bid"));
                            return;
                        }
                    }

                    // An order id already marked true in sPrefs is only logged, so a purchase that
                    // comes back again is not sent twice.
                    if (sPrefs.getBoolean(orderId, false)) {
                        DLog.d(Consts.TAG, "#sendBillingLog() handled orderId = " + orderId
                                + "no need to send to server");
                    } else {
                        sendBillingApi(purchase, orderId, params, extra);
                    }
                }

                @Override
                public void OnNonConsumableItemsReturned(Purchase purchase,
                                                         String extra) {
                    // Nothing To Do.
                }

                @Override
                public void OnSubscriptionReturned(ArrayList<String> skuDetails,
                                                   ArrayList<String> purchaseData,
                                                   ArrayList<String> dataSignature,
                                                   ArrayList<String> purchaseState) {
                    // Nothing To Do.
                }
            });

        // The listener is registered before initiation(this), so it is already in place for any
        // result reported once the helper starts.
        IabUtilities.getUtilitiesObj().initiation(this);
    }

    /**
     * Posts the encoded purchase params to BILLING_API with the app's user agent and identity
     * header. On an "OK" status it marks the order, records an analytics transaction and notifies
     * the message handlers.
     */
    private void sendBillingApi(final Purchase purchase, final String orderId,
            final String params, final String extra) {
        // Setting params to send to the billing API
        RequestParams requestParams = new RequestParams();
        // The field is "q", as in setResultPage's post body, so both endpoints receive the same
        // encoded params.
        requestParams.put("q", Codec.encode(params));

        // HTTP POST to the billing API
        String uuid = ObrariaCommonUserId.get(MainActivity.this);
        AsyncHttpClient httpClient = new AsyncHttpClient();
        // The user agent is AppLauncher's agent, then UA_SUFFIX, then the app version name, so it
        // matches the suffix added to the WebView agent.
        httpClient.setUserAgent(AppLauncherConsts.getUserAgent() + Consts.UA_SUFFIX + Utilities.getVersionName(MainActivity.this));
        httpClient.addHeader("X-CY-IDENTIFY", Utilities.formatCyIdentify(uuid));

        DLog.d(Consts.TAG, "Consts.BILLING_API: " + Consts.BILLING_API);
        DLog.d(Consts.TAG, "send params: " + params);

        // Billing API(Verification) is requested through this event.
        TrackerWrapper.sendEvent(IabUtilities.GA_CATOGORY,
                IabUtilities.GA_VERIFICATION_SITUATION,
                "sent when billing api " + params, 1L);
        // Billing API(Verification) request is tracked through this event.
        TrackerWrapper.sendEvent(IabUtilities.GA_CATOGORY,
                "全てBillingAPI request",
                "sent when billing api " + params + " extra = " + extra, 1L);

        // The response body must be JSON with a "status" field: OK and NOTICE both mark the order
        // id through updateSharedPref, and any other status only sends an unexpected-result event.
        httpClient.post(Consts.BILLING_API, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] content) {
                DLog.d(Consts.TAG, "#sendBillingLog() httpClient.onSuccess() status = "
                        + statusCode + ", content = " + new String(content));
                try {
                    JSONObject jsonObj = new JSONObject(new String(content));
                    String resultCode = jsonObj.getString("status");
                    // Only the OK branch records revenue and notifies handlers; NOTICE just marks
                    // the purchase as handled.
                    if (resultCode.equalsIgnoreCase("OK")) {
                        // Mark this purchase as consumed in shared preferences.
                        // This means this purchase is handled.
                        IabUtilities.getUtilitiesObj().updateSharedPref(orderId);

                        // Tracking Event: valid billing API request
                        TrackerWrapper.sendEvent(IabUtilities.GA_CATOGORY,
                                "有効なBillingAPI request",
                                "[response OK] " + params + " extra = " + extra, 1L);

                        final String sku = purchase.getSku();
                        String itemPrice = "0";
                        String currencyCode = "JPY";

                        try {
                            // If the price lookup fails, the defaults stay at "0" and "JPY", so
                            // the transaction is still sent with zero revenue; an empty
                            // currency_code also leaves "JPY".
                            Map<String, String> item = IabUtilities.getUtilitiesObj().getSkuPrice(sku);
                            itemPrice = item.get("price");
                            if (!item.get("currency_code").equals("")) {
                                currencyCode = item.get("currency_code");
                            }
                        } catch(Exception exception) {
                            Writer writer = new StringWriter();
                            PrintWriter printWriter = new PrintWriter(writer);
                            exception.printStackTrace(printWriter);
                            Consts.saveException(exception);
                            // Notice that it was unable to get item price for this purchase.
                            IabUtilities.error("#setResultPage() unable to get itemPrice e = "
                                    + writer.toString());
                        }

                        // Removes every character except digits, '.' and '|' so Double.valueOf can
                        // parse the price; for example "¥1,200" becomes "1200" and "$0.99" becomes
                        // "0.99".
                        String gaItemPrice = itemPrice.replaceAll("[^0-9|.]","");

                        DLog.d(Consts.TAG, "#setResultPage itemPrice = " + gaItemPrice
                                + ", productName = " + itemPrice);

                        DLog.d(Consts.TAG, "price = " + gaItemPrice
                                + ", currency_code = " + currencyCode);

                        // Tracking Event: COMPLETE_TRANSACTION
                        TrackerWrapper.sendTransaction(orderId, Double.valueOf(gaItemPrice), Consts.GA_TRANSACTION_AFFILIATION,
                                0L, 0L, sku, itemPrice, 1L,
                                "アプリ内課金", currencyCode);

                        // A second lookup builds the map passed to the handlers. If it throws,
                        // item stays null and notifyHandlers gets null; unlike setResultPage, no
                        // currency_code is forced into the map here.
                        Map<String, String> item = null;
                        try {
                            item = IabUtilities.getUtilitiesObj().getSkuPrice(sku);
                            item.put("sku", sku);
                        } catch (RemoteException e) {
                            Consts.saveException(e);
                            DLog.e(Consts.TAG, e.getMessage());
                        } catch (JSONException e) {
                            Consts.saveException(e);
                            DLog.e(Consts.TAG, e.getMessage());
                        }
                        // Call back: notify I-A-B finished
                        Consts.mMessageSender.notifyHandlers(MainActivity.this, 3, item);
                    } else if (resultCode.equalsIgnoreCase("NOTICE")) {
                        // Mark this purchase as consumed in shared preferences.
                        // This means this purchase is handled.
                        IabUtilities.getUtilitiesObj().updateSharedPref(orderId);
                    } else {
                        // Tracking Event: UNEXPECTED_RESULT
                        TrackerWrapper.sendEvent(IabUtilities.GA_CATOGORY,
                                IabUtilities.GA_UNEXPECTED_SITUATION,
                                "unexpected result from billing API content = " + new String(content), 1L);
                    }
                } catch(Exception e) {
                    // Any parse or tracking error in the success handler is saved through
                    // Consts.saveException and not rethrown.
                    Consts.saveException(e);
                }
            }

            // Network or HTTP failures are ignored: nothing is marked, tracked or retried here.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable error) {
                // Nothing To Do.
            }
        });
    }

    /**
     * 結果ページの設定です
     *
     * @param purchase purchase
     * @param orderId orderId
     * @param params params
     */
    private void setResultPage(final Purchase purchase, final String orderId,
                               final String params) {
        // Reached only from the listener after it checked that mBillingRequestParams is non-null
        // and has a "url" entry.
        String resultURL = mBillingRequestParams.get("url");
        DLog.d(Consts.TAG, "#setResultPage resultURL:" + resultURL);
        String encodeParams = Codec.encode(params);
        DLog.d(Consts.TAG, "#setResultPage postUrl() encodeParams = " + encodeParams);
        // The WebView POSTs "q=<encoded params>" as the form body to the result URL, so the page
        // the user sees receives the purchase data directly.
        String postData = "q=" + encodeParams;
        // result page is tracked through this event.
        TrackerWrapper.sendEvent(IabUtilities.GA_CATOGORY,
                "IabResultPage",
                "sent when PURCHASE_FINISHED " + params, 1L);
        DLog.d(Consts.TAG, "#setResultPage postUrl() postData = " + postData);
        // 結果のページを表示します
        mWebView.postUrl(resultURL, postData.getBytes());

        DLog.d(Consts.TAG, "#setResultPage postUrl() resultUrl = " + resultURL + ", q = " + params);

        // Price lookup, cleaning and transaction tracking follow the same steps as the OK branch
        // of sendBillingApi, with the same "0"/"JPY" fallbacks.
        final String sku = purchase.getSku();
        String itemPrice = "0";
        String currencyCode = "JPY";

        try {
            Map<String, String> item = IabUtilities.getUtilitiesObj().getSkuPrice(sku);
            itemPrice = item.get("price");
            if (!item.get("currency_code").equals("")) {
                currencyCode = item.get("currency_code");
            }
        } catch(Exception exception) {
            Writer writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            exception.printStackTrace(printWriter);
            Consts.saveException(exception);
            // Notice that it was unable to get item price for this purchase.
            IabUtilities.error("#setResultPage() unable to get itemPrice e = "
                    + writer.toString());
        }

        // Keeps digits, '.' and '|'; for example "￥480" becomes "480" before Double.valueOf.
        String gaItemPrice = itemPrice.replaceAll("[^0-9|.]","");

        DLog.d(Consts.TAG, "#setResultPage itemPrice = " + gaItemPrice
                + ", productName = " + itemPrice);

        DLog.d(Consts.TAG, "price = " + gaItemPrice
                + ", currency_code = " + currencyCode);
        // Tracking Event: COMPLETE_TRANSACTION
        TrackerWrapper.sendTransaction(orderId, Double.valueOf(gaItemPrice), Consts.GA_TRANSACTION_AFFILIATION,
                0L, 0L, sku, itemPrice, 1L,
                "アプリ内課金", currencyCode);

        // The map for the handlers gets "sku", and its "currency_code" is overwritten with the
        // chosen currency, so it holds "JPY" when the lookup returned an empty code.
        Map<String, String> item = null;
        try {
            item = IabUtilities.getUtilitiesObj().getSkuPrice(sku);
            item.put("sku", sku);
            // Add currency code.
            item.put("currency_code", currencyCode);
        } catch (RemoteException e) {
            Consts.saveException(e);
            DLog.e(Consts.TAG, e.getMessage());
        } catch (JSONException e) {
            Consts.saveException(e);
            DLog.e(Consts.TAG, e.getMessage());
        }
        // Call back: notify I-A-B finished
        Consts.mMessageSender.notifyHandlers(MainActivity.this, 3, item);
    }

    private void setUpReloadButton() {
        // Views are looked up once; later resumes keep the cached references that
        // setReloadLayoutVisibility and onClickReloadButton use.
        if (mReloadLayout == null || mReloadButton == null || mProgressBar == null) {
            mReloadLayout = (RelativeLayout)findViewById(R.id.lib_social_reload_layout);
            mReloadButton = (Button)findViewById(R.id.lib_social_reload_button);
            mProgressBar  = (ProgressBar)findViewById(R.id.lib_social_progress_bar);
        }
    }

    @Override
    public void onDestroy() {
        DLog.d(Consts.TAG, "Destroying helper.");
        // Releases the billing helper that initIab started.
        IabUtilities.getUtilitiesObj().destory();
        super.onDestroy();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView() {
        // Runs once per activity instance. Every later onResume skips it, so bridges, headers and
        // the initial page load are not repeated.
        if (mWebView == null || mHeaders == null) {
            mWebView = (WebView)findViewById(R.id.lib_social_webview);
            mWebView.setVerticalScrollbarOverlay(true);
            if (Consts.getWebViewPermeation()) {
                mWebView.setBackgroundColor(Color.TRANSPARENT);
            }

            WebSettings webviewSettings = mWebView.getSettings();
            // Wide viewport, overview mode and hidden zoom controls are set only on KitKat and
            // later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webviewSettings.setUseWideViewPort(true);
                webviewSettings.setLoadWithOverviewMode(true);
                webviewSettings.setBuiltInZoomControls(false);
                webviewSettings.setDisplayZoomControls(false);
            }
            // Pages are fetched fresh by default; the DOES_USE_WEBVIEW_CACHE block below replaces
            // this with LOAD_DEFAULT.
            webviewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webviewSettings.setSaveFormData(true);
            webviewSettings.setDomStorageEnabled(true);
            webviewSettings.setDatabasePath(getFilesDir().getAbsolutePath());
            webviewSettings.setAppCacheEnabled(true);
            webviewSettings.setJavaScriptEnabled(true);
            String uaSuffix = Consts.UA_SUFFIX + Utilities.getVersionName(this);
            // The contains check keeps the version suffix from being appended twice when the
            // WebView already carries it.
            if (!webviewSettings.getUserAgentString().contains(uaSuffix)) {
                webviewSettings.setUserAgentString(webviewSettings.getUserAgentString() + uaSuffix);
            }
            // GCM gets the final user agent string, suffix included.
            GCMUtilities.setUserAgent(webviewSettings.getUserAgentString());
            DLog.d(Consts.TAG, webviewSettings.getUserAgentString());

            CyWebViewClient webViewClient = new CyWebViewClient(this);
            mWebView.setWebViewClient(webViewClient);

            // The "android" name is bound to only one bridge: the sound bridge wins when both
            // sound flags are on, and only that bridge is kept in mJSBridge for the lifecycle
            // methods.
            if (Consts.isPlaySound()) {
                mJSBridge = new JSBridge(this, mWebView);
                mWebView.addJavascriptInterface(mJSBridge, "android");
            } else if (Consts.isPlaySoundCrypt()) {
                mWebView.addJavascriptInterface(new JSBridgeCrypt(this, mWebView), "android");
            }
            // These bridges are always attached, each under its own JavaScript name, and each gets
            // this activity and, where its constructor takes it, the WebView.
            mJSBridgeGlobalMenu = new JSBridgeGlobalMenu(this, mWebView);
            mWebView.addJavascriptInterface(mJSBridgeGlobalMenu, "android_gm");

            mJSBridgeYouTube = new JSBridgeYouTube(this, mWebView);
            mWebView.addJavascriptInterface(mJSBridgeYouTube, "android_youtube");

            mJSBridgeSendToGA = new JSBridgeSendToGA();
            mWebView.addJavascriptInterface(mJSBridgeSendToGA, "android_sendtoga");

            mJSBridgeSendToAppDriver = new JSBridgeSendToAppDriver(this);
            mWebView.addJavascriptInterface(mJSBridgeSendToAppDriver, "android_appdrive");

            mJSBridgeSendToParty = new JSBridgeSendToParty(this);
            mWebView.addJavascriptInterface(mJSBridgeSendToParty, "android_party");

            String uuid = ObrariaCommonUserId.get(MainActivity.this);
            // The identity header is built from the common user id; extra headers are added
            // afterwards with putAll, so an extra "X-CY-IDENTIFY" entry would replace it.
            mHeaders = new HashMap<String, String>();
            mHeaders.put("X-CY-IDENTIFY", Utilities.formatCyIdentify(uuid));
            Map<String, String> customHeaders = Consts.getExtraHeaders();
            if (customHeaders != null && customHeaders.size() > 0) {
                DLog.d(Consts.TAG, "MainActivity : add custom headers = " + customHeaders);
                mHeaders.putAll(customHeaders);
            }

            String link;
            // Intent extras choose the start page: the recovery flag is checked first, then the
            // Facebook flag, and otherwise INIT_LINK is used.
            if (getIntent().getBooleanExtra("isRecoveryButton", false)) {
                link = Consts.RECOVERY_LINK;
            } else if (getIntent().getBooleanExtra("isFacebookButton", false)) {
                link = Consts.FACEBOOK_LINK;
            } else {
                link = Consts.INIT_LINK;
            }
            // 初期画面を表示します
            mWebView.loadUrl(link, mHeaders);

            // キャッシュ設定
            if (Consts.DOES_USE_WEBVIEW_CACHE) {
                // App cache is limited to 1024*1024*8 = 8,388,608 bytes in the app's cache
                // directory, and the cache mode changes to LOAD_DEFAULT.
                mWebView.getSettings().setDomStorageEnabled(true);
                mWebView.getSettings().setAppCacheMaxSize(1024*1024*8);
                String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
                mWebView.getSettings().setAppCachePath(appCachePath);
                mWebView.getSettings().setAllowFileAccess(true);
                mWebView.getSettings().setAppCacheEnabled(true);
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            }
        }
    }

    public void inAppToast(String message) {
    }

    public void hideToast() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history and consumes the key by returning true; only when
        // there is no history left does it release sounds and finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                DLog.d(Consts.TAG, "" + mWebView.getUrl());
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Consts.saveException(e);
                }
                return true;
            } else {
                // Both audio sets are released before finish(), because onStop only pauses them.
                if (mJSBridge != null) {
                    mJSBridge.releaseSoundFiles();
                    mJSBridge.releaseSESoundFiles();
                }
                finish();
            }
        }

        // Other keys, and Back before mWebView exists, go to the default handling; after finish()
        // the back key also reaches it.
        return super.onKeyDown(keyCode, event);
    }

    public void onButtonClick(View v) {
        boolean isPlaySound = false;
        // Finds the menu model whose resourceId matches the clicked view;
        // GLOBALMENU_RELOAD_WEBVIEW reloads the current page instead of loading a link.
        for (GlobalMenuModel gmmodel : Consts.mGLOBALMenuModelArray) {
            if (v.getId() == gmmodel.getResourceId()) {
                String link = gmmodel.getGlobalMenuLink();
                if (link.equals(Consts.GLOBALMENU_RELOAD_WEBVIEW)) {
                    mWebView.reload();
                } else {
                    mWebView.loadUrl(link, mHeaders);
                }
                TrackerWrapper.sendEvent(Consts.GA_MAIN_ACTIVITY_BUTTON_CATEGORY,
                        Consts.GA_BUTTON_ACTION,
                        gmmodel.getGlobalMenuLinkLabel(), 1L);
                // When several models share the id, the last match decides whether a sound plays.
                isPlaySound = gmmodel.getPlaySoundMode();
            }
        }

        // The click sound needs the menu-sound flag, a non-empty file name, the bridge's sound
        // setting and the model's sound mode all to be true.
        if (Consts.isPlayedMenuSound() && !Consts.getMenuSoundFileName().equals("")
                && mJSBridge.getSoundSetting() && isPlaySound) {
            playSESoundFile(mSoundId);
        }

    }

    @Override
    protected void  onActivityResult(int requestCode, int resultCode, Intent data) {

        // With a null data intent, the Google Play tracking event is skipped.
        if(data != null){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");

            // All data from Google Play, Tracking the availability of this data.
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if(purchaseData!=null || dataSignature!=null) {
                TrackerWrapper.sendEvent("CYIabLibrary", "all data from Google Play", sdf.format(new Date()) + " purchaseData is " + purchaseData + " dataSignature is " + dataSignature, 1L);
            }
        }

        // Always passed on, null data included, so IabUtilities can finish the purchase and fire
        // the listener registered in initIab.
        IabUtilities.getUtilitiesObj().handleInAppResult(requestCode, resultCode, data);
    }

    @Override
    public void onUserLeaveHint () {
    }

    /**
     * Set visibility for reload layout
     * @param isNotValid true -> visible, false -> not visible
     */
    public void setReloadLayoutVisibility(boolean isNotValid) {
        // Uses fields set in onResume, so it must not be called before setUpReloadButton and
        // setUpWebView have run; true hides the WebView and shows the reload button.
        if (isNotValid) {
            mReloadButton.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            mReloadLayout.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
        } else {
            mReloadLayout.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
        }
    }

    public void onClickReloadButton(View v) {
        // Ignores any view other than the reload button, and does nothing before the WebView
        // exists.
        if (v.getId() != R.id.lib_social_reload_button || mWebView == null) {
            return;
        }
        // Swaps the button for the progress bar while the page reloads; the layout itself stays
        // visible until setReloadLayoutVisibility(false) is called.
        mWebView.reload();
        mReloadButton.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /* SE音 */
    private void initSESound(String filename) {
        if (mJSBridge != null) {
            String filepath = mJSBridge.getFilePath(filename);
            if (mSoundPool != null) {
                mSoundPool.release();
                mSoundPool = null;
            }
            // A single-stream pool is enough for one menu sound; a new click's sound takes over a
            // sound still playing.
            mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

            // The file path comes from the sound bridge, so no menu sound is loaded when
            // isPlaySound was false at setup and mJSBridge is null.
            mSoundId = mSoundPool.load(filepath, 1);
        }
    }

    private void playSESoundFile(int soundId) {
        // Plays at full left and right volume, priority 1, no loop (0) and normal rate (1.0).
        mSoundPool.play(soundId,
                1.0F,
                1.0F,
                1,
                0,
                1.0F);
    }

    public void notifyAppDriverHandler() {
        // Passes code 11 with no data map to the registered handlers.
        Consts.mMessageSender.notifyHandlers(MainActivity.this, 11, null);
    }

    public void notifyBillingResult(String sku, String price, String currency) {
        // Same cleaning as the Google Play path: "NT$150" becomes "150".
        String gaPrice = price.replaceAll("[^0-9|.]", "");
        DLog.d(Consts.TAG, "#notifyPartyHandler gaPrice = " + gaPrice + ", productName = " + price + ", currency_code = " + currency);
        // Tracking Event: COMPLETE_TRANSACTION
        String transactionId = "MyCard_" + ObrariaCommonUserId.get(MainActivity.this) + "_" + getNowDateAndTime();
        // The transaction id is "MyCard_", the common user id, "_" and a 14-digit timestamp, so
        // repeated purchases get distinct ids down to the second.
        TrackerWrapper.sendTransaction(transactionId, Double.valueOf(gaPrice), Consts.GA_TRANSACTION_AFFILIATION,
                0L, 0L, sku, price, 1L,
                "アプリ内課金", currency);

        // Unlike the Google Play path, the map is built here from the arguments, and "price" keeps
        // the original, uncleaned text.
        Map<String, String> item = new HashMap<String, String>();
        item.put("sku", sku);
        item.put("price", price);
        // Add currency code.
        item.put("currency_code", currency);
        // Call back: notify I-A-B finished
        Consts.mMessageSender.notifyHandlers(MainActivity.this, 3, item);
    }

    public static String getNowDateAndTime() {
        // Returns local time as 14 digits, year first, with no separators.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date(System.currentTimeMillis());
        return sdf1.format(date);
    }

}
