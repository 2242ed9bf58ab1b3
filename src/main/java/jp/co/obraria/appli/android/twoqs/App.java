/*
 * Sets the app-wide settings inherited from Consts at startup: debug mode, server host and API
 * paths, URL patterns, cache, toolbar, version text and sound. It then runs the base onCreate.
 * After that it wires the message handlers to the shared mMessageSender and sets the five global
 * menu links. The two static helpers read the installed package's version name and code, which
 * fill the version info text here.
 */
package jp.co.obraria.appli.android.twoqs;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.regex.Pattern;

import jp.co.obraria.android.lib.social.Consts;

public class App extends Consts {
    /**
     * アプリケーションを作成した時に実行する。
     */
    @Override
    public void onCreate() {
    	// コンパイル時にはfalseにすること！
        setDebugMode(false);
        URL_FQDN = "service.example";
        setInitLink("/contents/top");
        setBillingApi("/contents/point/buy_end_api");
        setLogApi("/contents/applog");
        setRecoveryLink("/contents/userinfo/take_over_reg");
        setCancelApi("/contents/point/buy_cancel_api");
        // Patterns have no leading slash, unlike the paths given to the setters above, and are
        // anchored with ^. Broader entries overlap narrower ones, so contents/social/apply_friend
        // matches both its own pattern and ^contents/social.
        urlPatternToSendList.add(Pattern.compile("^contents/top"));
        urlPatternToSendList.add(Pattern.compile("^contents/story"));
        urlPatternToSendList.add(Pattern.compile("^contents/mypage"));
        urlPatternToSendList.add(Pattern.compile("^contents/social/search_friend"));
        urlPatternToSendList.add(Pattern.compile("^contents/social/apply_friend"));
        urlPatternToSendList.add(Pattern.compile("^contents/social/greeting_log"));
        urlPatternToSendList.add(Pattern.compile("^contents/social"));
        urlPatternToSendList.add(Pattern.compile("^contents/minigame/index/2"));
        urlPatternToSendList.add(Pattern.compile("^contents/minigame/index/3"));
        urlPatternToSendList.add(Pattern.compile("^contents/minigame/index/4"));
        urlPatternToSendList.add(Pattern.compile("^contents/minigame/index/5"));
        urlPatternToSendList.add(Pattern.compile("^contents/minigame/select"));
        urlPatternToSendList.add(Pattern.compile("^contents/minigame"));
        urlPatternToSendList.add(Pattern.compile("^contents/receiptcheck"));
        urlPatternToSendList.add(Pattern.compile("^contents/ranking"));
        // キャッシュの有無
        // キャッシュを無効にしたい場合はコメントアウトする
        setWebViewCacheOn();
        setControlToolBarDisplayMode(false);
        setAppVersionInfo(String.format(getResources().getString(R.string.version_info_format), App.getVersionName(this), App.getVersionCode(this)));
        setPlaySoundMode(true);
        // Settings above are applied before the base onCreate runs, and handlers below are created
        // after it; keep new settings and handlers on the matching side of this call.
        super.onCreate();
        // Each handler registers itself in its constructor, so the instances are not kept.
        new PartyHandler(mMessageSender);
        new TapjoyHandler(mMessageSender);
        new CustomizedHandler(mMessageSender);
        new AgreementDialogHandler(mMessageSender);
        new CosmicHandler(mMessageSender);
        canHelpButtonBeOff = false;
        // One false flag is shared by all five menu entries, so none of them plays a sound.
        boolean playSound = false;
        setGlobalMenuLImageSize();
        setGlobalMenuLinkAndPlaySound(Consts.GLOBALMENU_NUMBER.GLOBALMENU_00, "/contents/top", playSound);
        setGlobalMenuLinkAndPlaySound(Consts.GLOBALMENU_NUMBER.GLOBALMENU_01, "/contents/avatar", playSound);
        setGlobalMenuLinkAndPlaySound(Consts.GLOBALMENU_NUMBER.GLOBALMENU_02, "/contents/mypage", playSound);
        setGlobalMenuLinkAndPlaySound(Consts.GLOBALMENU_NUMBER.GLOBALMENU_03, "/contents/shop", playSound);
        setGlobalMenuLinkAndPlaySound(Consts.GLOBALMENU_NUMBER.GLOBALMENU_04, "/contents/help/allhelp", playSound);
    }

    /**
     * Returns an empty string, after printing the stack trace, when the package lookup fails.
     */
    public static String getVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        String versionName ="";
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Returns the integer code as text, so code 12 gives "12", and gives "0" when the package
     * lookup fails.
     */
    public static String getVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return String.valueOf(versionCode);
    }
}
