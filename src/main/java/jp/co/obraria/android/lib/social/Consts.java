/*
 * Holds the social library's process-wide settings as static fields. As the Application subclass,
 * it turns them into absolute URLs and the global menu model table when the process starts. Host
 * code sets the FQDN, debug mode, path suffixes and feature flags first. onCreate then joins
 * prefix, FQDN and each suffix into the *_LINK and *_API fields, and builds one GlobalMenuModel
 * per GLOBALMENU_NUMBER value. Two instance methods later adjust those models: one rewrites a
 * menu's link and sound flag, the other measures the menu images, while the remaining getters and
 * setters expose shared flags.
 */
package jp.co.obraria.android.lib.social;

import android.app.Application;
import android.content.Context;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import jp.co.obraria.android.lib.social.globalmenu.GlobalMenuModel;
import jp.co.obraria.app.android.lib.commons.log.DLog;

/**
 * Every field is static, so each setter changes one value seen by the whole process, whichever
 * instance or caller made the change.
 */
public class Consts extends Application {
	public static String TAG_IAB = "iab";
	public static String TAG = "SocialLib";
	/**
	 * Read by isDebugable when URL_PREFIX and UA_SUFFIX are first computed at class load, which is
	 * before any setDebugMode call can run, so both start from the release values.
	 */
	private static boolean DEBUG = false;
	private static String URL_PREFIX = "http://" + (isDebugable() ? "t." : "");
	/**
	 * Must be assigned before onCreate runs; if it is still null, onCreate only logs an error, and
	 * string concatenation then writes the text "null" where the host belongs in every built URL.
	 */
	public static String URL_FQDN = null;
	public static boolean WITHOUT_USING_GL_PURCHASE = false;
	/**
	 * The SUFFIX_* values are paths appended after prefix and FQDN; their setters replace only the
	 * suffix, never the full URL fields below.
	 */
	private static String SUFFIX_INIT_LINK = "/sp/index.php";
	private static String SUFFIX_GLOBALMENU_00_LINK = "/sp/index.php";
    private static String SUFFIX_GLOBALMENU_01_LINK = "/sp/mypage/mypageTop.php";
    private static String SUFFIX_GLOBALMENU_02_LINK = "/sp/shop/avatarShop.php";
    private static String SUFFIX_GLOBALMENU_03_LINK = "/sp/shop/itemShop.php";
    private static String SUFFIX_GLOBALMENU_04_LINK = "/sp/other/helpFaq.php";
    private static String SUFFIX_BILLING_API = "/sp/shop/pointBuyEndApi.php";
    private static String SUFFIX_CANCEL_API = "/sp/shop/pointBuyCancelApi.php";
    private static String SUFFIX_LOG_API = "/sp/applog_output.php";
    /**
     * Empty until onCreate sets it to the site root, prefix plus FQDN plus "/".
     */
    static String PUSH_LINK = "";
    /**
     * With the recovery and Facebook suffixes left empty, those links resolve to prefix plus FQDN
     * with no path.
     */
    private static String SUFFIX_RECOVERY_LINK = "";
    private static String SUFFIX_FACEBOOK_LINK = "";
    /**
     * These full URLs are first built at class load and then overwritten in onCreate from the
     * current prefix, FQDN and suffixes, so suffix setters called after onCreate do not change
     * them.
     */
    static String INIT_LINK = URL_PREFIX + URL_FQDN + getInitLink();
    static String GLOBALMENU_00_LINK = URL_PREFIX + URL_FQDN + getGlobalMenu00Link();
    static String GLOBALMENU_01_LINK = URL_PREFIX + URL_FQDN + getGlobalMenu01Link();
    static String GLOBALMENU_02_LINK = URL_PREFIX + URL_FQDN + getGlobalMenu02Link();
    static String GLOBALMENU_03_LINK = URL_PREFIX + URL_FQDN + getGlobalMenu03Link();
    static String GLOBALMENU_04_LINK = URL_PREFIX + URL_FQDN + getGlobalMenu04Link();
    static String BILLING_API = URL_PREFIX + URL_FQDN + getBillingApi();
    static String LOG_API = URL_PREFIX + URL_FQDN + getLogApi();
    static String CANCEL_API = URL_PREFIX + URL_FQDN + getCancelApi();
    static String RECOVERY_LINK = URL_PREFIX + URL_FQDN + getRecoveryLink();
    static String FACEBOOK_LINK = URL_PREFIX + URL_FQDN + getFacebookLink();
    public static final String HTTP_HEADER_KEY_BILLING_PLATFORM = "BillingPlatform";
    public static final String BILLING_PLATFORM_MYCARD = "MyCard";
    static final String CY_IDENTIFY = "X-CY-IDENTIFY";
    /**
     * Recomputed by setDebugMode, so unlike URL_PREFIX it follows the debug flag immediately.
     */
    static String UA_SUFFIX = isDebugable() ? " -cydebug-" : " -cyapp-";
    public static HashMap<String, Integer> itemIdPrice = null;
    
    /**
     * Replaced by a new MessageSender on every onCreate call.
     */
    protected static MessageSender mMessageSender;
    public static String base64EncodedPublicKey = null;
    
    /**
     * Null until onCreate fills it; setGlobalMenuLinkAndPlaySound and setGlobalMenuLImageSize
     * dereference it, so they must run after onCreate.
     */
    public static GlobalMenuModel[] mGLOBALMenuModelArray;

	/**
	 * Declaration order is an index: constant i is paired in onCreate with RESOURCE_ID_ARRAY[i]
	 * and RESOURCE_IMAGE_ARRAY[i], so adding a constant without extending both arrays throws
	 * ArrayIndexOutOfBoundsException there.
	 */
	public static enum GLOBALMENU_NUMBER {
		GLOBALMENU_00,
		GLOBALMENU_01,
		GLOBALMENU_02,
		GLOBALMENU_03,
		GLOBALMENU_04
	};
    // GoogleAnalytics
	public static String GA_BUTTON_ACTION = "ボタンを押す";
    static String GA_MAIN_ACTIVITY_BUTTON_CATEGORY = "メニューバー";
    static String GA_GLOBALMENU_00_LINK_LABEL = "TOPリンク";
    static String GA_GLOBALMENU_01_LINK_LABEL = "マイページリンク";
    static String GA_GLOBALMENU_02_LINK_LABEL = "アバターリンク";
    static String GA_GLOBALMENU_03_LINK_LABEL = "アイテムリンク";
    static String GA_GLOBALMENU_04_LINK_LABEL = "ヘルプリンク";
    static String GA_SPLASH_ACTIVITY_BUTTON_CATEGORY = "起動画面";
    static String GA_START_BUTTON_LABEL = "スタートボタン";
    static String GA_START_LAUNCHER_LABEL = "ランチャーを起動";
    static String GA_WEBVIEW_BUTTON_CATEGORY = "ウェブビューのリンク";
    public static final String GA_WEBVIEW_LINK = "Web内リンク";
    static String GA_POINT_LABEL = "ポイントリンク";
    static String GA_MAIL_LABEL = "メールリンク";
    static String GA_BROWSER_LABEL = "ブラウザリンク";
    static String GA_COPY_LABEL = "コピーリンク";
    static String GA_PUSH_LABEL = "プッシュリンク";
    static String GA_NORMAL_URL_CATEGORY = "ゲーム画面";
    static String GA_NORMAL_URL_ACTION = "ゲームを続ける";
    static String GA_NORMAL_URL_LABEL = "";
    static String GA_TRANSACTION_AFFILIATION = "In-App Store";
    static String GA_TRANSACTION_PRODUCT_NAME = "";
    static String GA_TRANSACTION_CATEGORY = "課金";
    static String GA_TRANSACTION_ACTION = "課金完了";
    static String GA_TRANSACTION_ACTION_ONPURCHASEFINISHED = "onIabPurchaseFinished()";
    static String GA_TRANSACTION_ACTION_ONCONSUMEFINISHED = "onConsumeFinished()";
    static String GA_TRANSACTION_ACTION_SENDBILLINGAPI = "sendBillingLog()";
    static String GA_DEBUG_CATEGORY = "debug130612";
    static String GA_DEBUG_ACTION = "unexpected situation";
    /**
     * Name of a preferences file and its keys; the step values are the strings "1" to "8", with
     * "-1" as a separate marker value.
     */
    static String SP_FILE_NAME = "for_in_app";
	static String INAPP_STEP_INDEX = "inapp_step_index";
	static String INAPP_START_TIMESTAMP = "inapp_current_timestamp";
	static String INAPP_PURCHASE_LAUNCHED_TIMESTAMP = "inapp_puchase_launched_timestamp";
	static String INAPP_STEP1 = "1";
	static String INAPP_STEP2 = "2";
	static String INAPP_STEP3 = "3";
	static String INAPP_STEP4 = "4";
	static String INAPP_STEP5 = "5";
	static String INAPP_STEP6 = "6";
	static String INAPP_STEP7 = "7";
	static String INAPP_STEP8 = "8";
	static String INAPP_SET_STEP_BY_SHPRE = "-1";
	/**
	 * Boxed Long of 3000, so comparisons against it unbox and would throw if it were set to null.
	 */
	static Long INAPP_MIN_CLICK_INTERVAL = 3000L;
	/**
	 * Exact text of a message about starting launchPurchaseFlow while another launchPurchaseFlow
	 * is running; any comparison with it needs the same characters.
	 */
	static String INAPP_MULTI_PURCHASE_FLOW = "Can\'t start async operation (launchPurchaseFlow) because another async operation(launchPurchaseFlow) is in progress.";
    // Static Parameter.
    static final String RESULT_PARAMS = "bid=%s&receipt=%s&result=%s&purchaseData=%s&signature=%s";
    static final String BILLING_REQUEST_BIDID = "bid";
    static final String BILLING_REQUEST_USERID = "oid";
    static final String BILLING_REQUEST_FUNC = "point";
    static final String BILLING_REQUEST_RECEIPT = "receipt";
    static final String BILLING_REQUEST_PRICE = "price";
    static final String BILLING_REQUEST_RESULT = "result";
    static final String BILLING_REQUEST_ITEM = "inapp";
    static final String BILLING_REQUEST_RESULT_URL = "url";
    /**
     * Result codes are strings: "0" success, "500" cancel, "501" purchase failure, "502" restore
     * failure.
     */
    static final String RESULT_CODE_SUCCESS = "0";
    static final String RESULT_CODE_CANCELL = "500";
    static final String RESULT_CODE_PURCHASE_FAILED = "501";
    static final String RESULT_CODE_RESTORE_FAILED = "502";
    static String LINE_PACKAGE_NAME = "jp.naver.line.android";
    public static final String SOUNDSETTING_FILE_NAME = "sound_setting";
    public static final String KEY_SOUND_SETTING = "sound_setting_kay";
    /**
     * Public and mutable, starting empty; callers add compiled Patterns to it directly.
     */
    public static List<Pattern> urlPatternToSendList = new ArrayList<Pattern>();
    static boolean DOES_USE_WEBVIEW_CACHE = false;
    private static boolean WEBVIEW_OVERLAP_GLOBALMENU = false;
    public static boolean canHelpButtonBeOff = false;
    /**
     * Defaults to true, unlike the other display and sound flags, which default to false.
     */
    private static boolean CONTROL_TOOLBAR_DISPLAY = true;
    // 効果音を鳴らすかどうか
    private static boolean PLAY_SOUND = false;
    private static boolean PLAY_SOUND_CRYPT = false;
    // メニュー効果音
    private static boolean PLAYED_MENU_SOUND = false;
    // ゲーム起動音ファイル名
    private static String GAME_START_SOUND_FILENAME = "";
    // メニュー効果音ファイル名
    private static String MENU_SOUND_FILENAME = "";
    // WebView透明化
    private static boolean WEBVIEW_PERMEATION = false;

    // 動画スキップ可否・再生中
    private static boolean MOVIE_SKIP = false;
    private static boolean PLAYING_VIDEO = false;

    private static boolean GLOBALMENU_ANIMATION = false;
    private static float GLOBALMENU_ICON_HEIGHT = 0;
    private static float GLOBALMENU_ICON_WIDTH = 0;
    // globalMenuのリンクにこの値を指定するとWebViewを再読み込みする
    public static String GLOBALMENU_RELOAD_WEBVIEW = "Reload_Webview";
    /**
     * Entry order must follow GLOBALMENU_NUMBER, because onCreate indexes this array and the next
     * by each constant's position.
     */
    public static int[] RESOURCE_ID_ARRAY = {
    		R.id.lib_social_00,
    		R.id.lib_social_01,
    		R.id.lib_social_02,
    		R.id.lib_social_03,
    		R.id.lib_social_04,
    };
    public static int[] RESOURCE_IMAGE_ARRAY = {
    		R.drawable.lib_social_btn_00_on,
    		R.drawable.lib_social_btn_01_on,
    		R.drawable.lib_social_btn_02_on,
    		R.drawable.lib_social_btn_03_on,
    		R.drawable.lib_social_btn_04_on,
    };
    // 追加HTTPヘッダ
    private static Map<String, String> EXTRA_HEADERS = null;
    // アプリバージョン情報
    private static String APP_VERSION_INFO = "";

    // SmartBeat用api key
    private static String SMARTBEAT_API_KEY = null;

    private static Context context = null;

    @Override
    public void onCreate() {
    	// Only logs; initialization continues and the URLs below are still built.
    	if (URL_FQDN == null) DLog.e("SocialLibraryError", "Consts.URL_FQDN is null");
    	if (getClass().getPackage().getName().equals("jp.co.obraria.appli.android.ooku")
    			|| getClass().getPackage().getName().equals("jp.co.obraria.appli.android.trs")) {
    		URL_PREFIX = "http://" + (isDebugable() ? "t.n." : "");
    	} else {
    		URL_PREFIX = "http://" + (isDebugable() ? "t." : "");
    	}

    	INIT_LINK = URL_PREFIX + URL_FQDN + getInitLink();
    	GLOBALMENU_00_LINK = URL_PREFIX + URL_FQDN + getGlobalMenu00Link();
        // Menus 01, 02 and 04 accept a javascript: suffix and keep it verbatim; menus 00 and 03
        // are always prefixed, so a javascript: suffix there would end up after the host.
        if (getGlobalMenu01Link().startsWith("javascript:")){
            GLOBALMENU_01_LINK = getGlobalMenu01Link();
        } else {
            GLOBALMENU_01_LINK = URL_PREFIX + URL_FQDN + getGlobalMenu01Link();
        }
        if (getGlobalMenu02Link().startsWith("javascript:")){
            GLOBALMENU_02_LINK =  getGlobalMenu02Link();
        } else {
            GLOBALMENU_02_LINK = URL_PREFIX + URL_FQDN + getGlobalMenu02Link();
        }
    	GLOBALMENU_03_LINK = URL_PREFIX + URL_FQDN + getGlobalMenu03Link();
        if (getGlobalMenu04Link().startsWith("javascript:")){
            GLOBALMENU_04_LINK =  getGlobalMenu04Link();
        } else {
            GLOBALMENU_04_LINK = URL_PREFIX + URL_FQDN + getGlobalMenu04Link();
        }
        BILLING_API = URL_PREFIX + URL_FQDN + getBillingApi();
    	LOG_API = URL_PREFIX + URL_FQDN + getLogApi();
    	CANCEL_API = URL_PREFIX + URL_FQDN + getCancelApi();
    	// PUSH_LINK has no suffix setter; it is always the site root.
    	PUSH_LINK = URL_PREFIX + URL_FQDN + "/";
    	RECOVERY_LINK = URL_PREFIX + URL_FQDN + getRecoveryLink();
    	FACEBOOK_LINK = URL_PREFIX + URL_FQDN + getFacebookLink();
    	mMessageSender = new MessageSender();
    	
    	// Builds one model per enum constant, so the model array length always equals the number
    	// of constants.
    	GLOBALMENU_NUMBER[] gmNumberArray = GLOBALMENU_NUMBER.values();
        mGLOBALMenuModelArray = new GlobalMenuModel[gmNumberArray.length];
        String gmLinkLabel = null;
        
        for (int i = 0; i < gmNumberArray.length; i++) {
            mGLOBALMenuModelArray[i] = new GlobalMenuModel();
        	// Every constant has a case, so the default branch is never taken; each pass sets the
        	// label before it is stored.
        	switch (gmNumberArray[i]) {
        	case GLOBALMENU_00:
        		gmLinkLabel = GA_GLOBALMENU_00_LINK_LABEL;
        		break;
        	case GLOBALMENU_01:
        		gmLinkLabel = GA_GLOBALMENU_01_LINK_LABEL;
        		break;
        	case GLOBALMENU_02:
        		gmLinkLabel = GA_GLOBALMENU_02_LINK_LABEL;
        		break;
        	case GLOBALMENU_03:
        		gmLinkLabel = GA_GLOBALMENU_03_LINK_LABEL;
        		break;
        	case GLOBALMENU_04:
        		gmLinkLabel = GA_GLOBALMENU_04_LINK_LABEL;
        		break;
			default:
				break;
        	}
            // The management id is what setGlobalMenuLinkAndPlaySound later matches on to find
            // this model.
            mGLOBALMenuModelArray[i].setManagementId(gmNumberArray[i]);
            mGLOBALMenuModelArray[i].setResourceId(RESOURCE_ID_ARRAY[i]);
            mGLOBALMenuModelArray[i].setImageId(RESOURCE_IMAGE_ARRAY[i]);
            mGLOBALMenuModelArray[i].setGlobalMenuLinkLabel(gmLinkLabel);
        }
        
        // The base Application onCreate runs last, after all static setup above.
        super.onCreate();
    }
    
    public static boolean isDebugable() {
        return DEBUG;
    }
    
    /**
     * Also switches DLog's debug output. UA_SUFFIX changes at once, but URL_PREFIX only changes at
     * the next onCreate, so call this before onCreate to get debug URLs.
     */
    public static void setDebugMode(boolean flag) {
        DLog.setDebuggable(flag);
        DEBUG = flag;
        UA_SUFFIX = isDebugable() ? " -cydebug-" : " -cyapp-";
    }
    
    public static void setWebViewCacheOn() {
    	DOES_USE_WEBVIEW_CACHE = true;
    }
    
    // WebView overlap GlobalMenu
    public static boolean isWebViewOverlapGlobalMenu() {
    	return WEBVIEW_OVERLAP_GLOBALMENU;
    }
    public static void setWebViewOverlapGlobalMenu(boolean flag) {
    	WEBVIEW_OVERLAP_GLOBALMENU = flag;
    }
    
    // Setter / Getter
    public static String getInitLink() {
    	return SUFFIX_INIT_LINK;
    }
    
    /**
     * Init のURLを変更する。
     * @param initLink 現在のURLのSUFFIXを差し替えるLink
     */
    public static void setInitLink(String initLink) {
    	SUFFIX_INIT_LINK = initLink;
    }
    
    public static String getGlobalMenu00Link() {
    	return SUFFIX_GLOBALMENU_00_LINK;
    }
	/**
	 * GLOBALMENU_00 のURLを変更する。
	 * @param globalMenu00Link 現在のURLのSUFFIXを差し替えるのLink
	 */
    public static void setGlobalMenu00Link(String globalMenu00Link) {
    	SUFFIX_GLOBALMENU_00_LINK = globalMenu00Link;
    }
    
    public static String getGlobalMenu01Link() {
    	return SUFFIX_GLOBALMENU_01_LINK;
    }
    /**
     * GLOBALMENU_01 のURLを変更する。
     * @param globalMenu01Link 現在のURLのSUFFIXを差し替えるのLink
     */
    public static void setGlobalMenu01Link(String globalMenu01Link) {
    	SUFFIX_GLOBALMENU_01_LINK = globalMenu01Link;
    }
    
    public static String getGlobalMenu02Link() {
    	return SUFFIX_GLOBALMENU_02_LINK;
    }
    /**
     * GLOBALMENU_02 のURLを変更する。
     * @param globalMenu02Link 現在のURLのSUFFIXを差し替えるのLink
     */
    public static void setGlobalMenu02Link(String globalMenu02Link) {
    	SUFFIX_GLOBALMENU_02_LINK = globalMenu02Link;
    }
    
    public static String getGlobalMenu03Link() {
    	return SUFFIX_GLOBALMENU_03_LINK;
    }
    /**
     * GLOBALMENU_03 のURLを変更する。
     * @param globalMenu03Link 現在のURLのSUFFIXを差し替えるのLink
     */
    public static void setGlobalMenu03Link(String globalMenu03Link) {
    	SUFFIX_GLOBALMENU_03_LINK = globalMenu03Link;
    }
    
    public static String getGlobalMenu04Link() {
    	return SUFFIX_GLOBALMENU_04_LINK;
    }
    /**
     * GLOBALMENU_04 のURLを変更する。
     * @param globalMenu04Link 現在のURLのSUFFIXを差し替えるのLink
     */
    public static void setGlobalMenu04Link(String globalMenu04Link) {
    	SUFFIX_GLOBALMENU_04_LINK = globalMenu04Link;
    }

    public static String getBillingApi() {
    	return SUFFIX_BILLING_API;
    }
    public static String getCancelApi() {
    	return SUFFIX_CANCEL_API;
    }
    
    /**
     * BILLING_API のURLを変更する。
     * @param billingApi 現在のURLのSUFFIXを差し替えるのLink
     */
    public static void setBillingApi(String billingApi) {
    	SUFFIX_BILLING_API = billingApi;
    }
    
    public static void setCancelApi(String cancelApi) {
    	SUFFIX_CANCEL_API = cancelApi;
    }
    
    /**
     * LOG_API のURLを変更する。
     * @param logApi 現在のURLのSUFFIXを差し替えるのLink
     */
    public static void setLogApi(String logApi) {
    	SUFFIX_LOG_API = logApi;
    }
    
    public static String getLogApi() {
    	return SUFFIX_LOG_API;
    }
    
    /**
     * RECOVERY_LINK のURLを設定する。
     * @param recoveryLink 現在のURLのSUFFIXを変更するLink
     */
    public static void setRecoveryLink(String recoveryLink) {
    	SUFFIX_RECOVERY_LINK = recoveryLink;
    }
    
    public static String getRecoveryLink() {
    	return SUFFIX_RECOVERY_LINK;
    }
    
    /**
     * FACEBOOK_LINK のURLを設定する。
     * @param facebookLink 現在のURLのSUFFIXを変更するLink
     */
    public static void setFacebookLink(String facebookLink) {
    	SUFFIX_FACEBOOK_LINK = facebookLink;
    }
    
    public static String getFacebookLink() {
    	return SUFFIX_FACEBOOK_LINK;
    }
    
    /**
     * メニュー効果音の再生設定
     * @param playedMenuSound true:再生される
     */
    public static void setPlayedMenuSoundMode(boolean playedMenuSound) {
    	PLAYED_MENU_SOUND = playedMenuSound;
    }
    
    public static boolean isPlayedMenuSound() {
    	return PLAYED_MENU_SOUND;
    }

    /**
     * ゲーム起動音ファイル名
     * @param gameStartSoundFileName ゲーム起動音ファイル名
     */
    public static void setGameStartSoundFileName(String gameStartSoundFileName) {
    	GAME_START_SOUND_FILENAME = gameStartSoundFileName;
    }
    
    public static String getGameStartSoundFileName() {
    	return GAME_START_SOUND_FILENAME;
    }
    
    /**
     * メニュー効果音ファイル名
     * @param menuSoundFileName メニュー効果音ファイル名
     */
    public static void setMenuSoundFileName(String menuSoundFileName) {
    	MENU_SOUND_FILENAME = menuSoundFileName;
    }
    
    public static String getMenuSoundFileName() {
    	return MENU_SOUND_FILENAME;
    }
    
    /**
     * WebView透明化
     * @param permeation true:透明化オン false:オフ
     */
    public static void setWebViewPermeation(boolean permeation) {
    	WEBVIEW_PERMEATION = permeation;
    }
    
    /**
     * WebView透明化
     * @return true:透明化オン false:オフ
     */
    public static boolean getWebViewPermeation() {
    	return WEBVIEW_PERMEATION;
    }
    
    /** SocialLibにツールバーの表示属性を制御する。
     * @param flag ツールバーの表示属性
     */
    public static void setControlToolBarDisplayMode(boolean flag) {
    	CONTROL_TOOLBAR_DISPLAY = flag;
    }
    
    /**
     * SocialLibにツールバーの表示属性を取得する。
     */
    public static boolean isControlToolBarDisplay() {
    	return CONTROL_TOOLBAR_DISPLAY;
    }
    
    /**
     * 効果音を再生
     * @param playSound 効果音を再生 true:オン false:オフ
     */
    public static void setPlaySoundMode(boolean playSound) {
    	// Turning sound on clears crypt mode; the nested call passes false, so it does not call
    	// back here and the recursion stops after one step.
    	PLAY_SOUND = playSound;
        if (PLAY_SOUND) {
        	setPlaySoundCryptMode(false);
        }
    }

    public static boolean isPlaySound() {
    	return PLAY_SOUND;
    }
    
    /**
     * 効果音をクライアント側で再生
     * @param playSoundCrypt 効果音を再生 true:オン false:オフ
     */
    public static void setPlaySoundCryptMode(boolean playSoundCrypt) {
    	// Turning crypt mode on clears both normal sound and menu sound; as with setPlaySoundMode,
    	// the nested calls pass false and end immediately.
    	PLAY_SOUND_CRYPT = playSoundCrypt;
        if (PLAY_SOUND_CRYPT) {
        	setPlaySoundMode(false);
        	setPlayedMenuSoundMode(false);
        }
    }
    
    public static boolean isPlaySoundCrypt() {
    	return PLAY_SOUND_CRYPT;
    }
    
    public static void setMovieSkip(boolean movieSkip) {
    	MOVIE_SKIP = movieSkip;
    }

    public static boolean isMovieSkip() {
    	return MOVIE_SKIP;
    }

    public static void setPlayingVideo(boolean playingVideo) {
    	PLAYING_VIDEO = playingVideo;
    }

    public static boolean isPlayingVideo() {
    	return PLAYING_VIDEO;
    }

    public static void useGlobalMenuAnimation(boolean animation) {
    	GLOBALMENU_ANIMATION = animation;
    }
    
    public static boolean isUsedGlobalMenuAnimation() {
    	return GLOBALMENU_ANIMATION;
    }
    
    public static void setGlobalMenuIconHeight(float height) {
    	GLOBALMENU_ICON_HEIGHT = height;
    }
    
    public static float getGlobalMenuIconHeight() {
    	return GLOBALMENU_ICON_HEIGHT;
    }
    
    public static void setGlobalMenuIconWidth(float width) {
    	GLOBALMENU_ICON_WIDTH = width;
    }
    
    public static float getGlobalMenuIconWidth() {
    	return GLOBALMENU_ICON_WIDTH;
    }
    
    /**
     * Updates every model whose management id equals gmNumber, so if duplicates existed, all of
     * them would get the same link and sound flag. For example, url "/sp/event.php" becomes
     * URL_PREFIX + URL_FQDN + "/sp/event.php", while "javascript:..." or the reload marker is
     * stored as given.
     */
    public void setGlobalMenuLinkAndPlaySound(GLOBALMENU_NUMBER gmNumber, String url, boolean playSound) {
    	// Throws NullPointerException if onCreate has not yet built the array; an empty array
    	// simply updates nothing.
    	if (mGLOBALMenuModelArray.length >= 1) {
    		String linkString = null;
	    	for (GlobalMenuModel gmModel : mGLOBALMenuModelArray) {
    			if (gmModel.getManagementId() == gmNumber) {
    				// A null url throws here, because startsWith is called on it.
    				if (url.startsWith("javascript:") || url.equals(Consts.GLOBALMENU_RELOAD_WEBVIEW)){
    					linkString = url;
    				} else {
    					// Uses the prefix and FQDN current at call time, which may differ from
    					// those used in onCreate if either changed since.
    					linkString = URL_PREFIX + URL_FQDN + url;
    				}
	    			gmModel.setGlobalMenuLink(linkString);
	    			gmModel.setPlaySoundMode(playSound);
	    		}
	    	}
	    }
    }
    
    /**
     * Sums the natural widths of all menu images into the icon width and keeps one image's height
     * as the icon height. Needs getResources, so it must be called on a created Application
     * instance after onCreate.
     */
    public void setGlobalMenuLImageSize() {
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	// Decoding only reads the bounds into options, so no bitmap pixels are allocated and
    	// decodeResource returns no bitmap.
    	options.inJustDecodeBounds = true;
    	float totalButtonWidth = 0;
    	for (int i = 0; i < mGLOBALMenuModelArray.length; i++) {
    		BitmapFactory.decodeResource(getResources(), 
    				mGLOBALMenuModelArray[i].getImageId(), options);
    		// The same options object is reused, so outWidth holds the width of the image decoded
    		// just now before it is added.
    		totalButtonWidth = totalButtonWidth + options.outWidth;
    	}
    	// outHeight comes from the last image decoded; for five images each 96 wide and 80 high,
    	// width becomes 480 and height 80.
    	setGlobalMenuIconHeight(options.outHeight);
    	setGlobalMenuIconWidth(totalButtonWidth);
    	
    }
    
    /**
     * 追加HTTPヘッダを設定。
     * @param extraHeaders 追加したいHTTPヘッダ。
     */
    public static void setExtraHeaders(Map<String, String> extraHeaders) {
    	EXTRA_HEADERS = extraHeaders;
    }
    
    /**
     * 追加HTTPヘッダを取得。
     * @return 追加したHTTPヘッダ一覧
     */
    public static Map<String, String> getExtraHeaders() {
    	return EXTRA_HEADERS;
    }
    
    /**
     * アプリバージョン情報を保存
     * @param appVersionInfo アプリバージョン情報 
     */
    public static void setAppVersionInfo(String appVersionInfo) {
    	// Stored as given, with no check for null or empty text.
    	APP_VERSION_INFO = appVersionInfo;
    }

    /**
     * アプリバージョン情報を取得
     * @return アプリバージョン情報
     */
    public static String getAppVersionInfo() {
		return APP_VERSION_INFO;
	 }
    
    /**
     * SmartBeat用api keyを保存する
     * @param smartBeatApiKey SmartBeat用api key
     */
    public static void setSmartBeatApiKey(String smartBeatApiKey) {
    	// Stored as given; getSmartBeatApiKey returns null until this is called.
    	SMARTBEAT_API_KEY = smartBeatApiKey;
    }

    /**
     * SmartBeat用api keyを取得する
     * @return SmartBeat用api key
     */
    public static String getSmartBeatApiKey() {
		return SMARTBEAT_API_KEY;
	 }

	public static void saveException(Exception exception) {
	}
}
