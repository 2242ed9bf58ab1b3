/*
 * Drives the app's start path in Robolectric. It covers the splash timing and version label, the
 * terms dialog shown before the first start, and the main activity's first load with its identity
 * header and user agent. It also covers the recovery and Facebook buttons, the launcher dialog,
 * and links passed in by push. Time on the paused main looper moves only through pass3s or idling,
 * so the tests control exactly when the splash's delayed work runs. Consent given in one test step
 * persists: a later splash starts the game without a dialog.
 */
package jp.co.obraria.android.lib.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Map;

import jp.co.obraria.android.lib.gcm.GCMUtilities;
import jp.co.obraria.appli.android.twoqs.TwoqsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The splash, Start with the EULA, recovery/facebook, the launcher, push links. */
public class StartFlowTest extends AppTestBase {

    /**
     * Moves the main looper's clock forward 3 seconds and runs every task that falls due, which is
     * what the splash waits for before clearing its cover.
     */
    private static void pass3s() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void splashShowsVersionAndFreesStartAfterThreeSeconds() {
        SplashActivity splash = startSplash();
        View cover = splash.findViewById(R.id.lib_social_splashscreen);
        assertEquals(View.VISIBLE, cover.getVisibility());
        // The version label stays empty until the 3-second wait is over, and only then reads "Ver.
        // 1.0.0 (1)".
        assertEquals("", ((TextView) splash.findViewById(R.id.lib_social_version)).getText().toString());
        pass3s();
        assertEquals(View.GONE, cover.getVisibility());
        assertEquals("Ver. 1.0.0 (1)", ((TextView) splash.findViewById(R.id.lib_social_version)).getText().toString());
        assertTrue(splash.findViewById(R.id.lib_social_btn_start).isClickable());
    }

    @Test
    public void startShowsEulaOnceThenOpensTheGameWithIdentity() throws Exception {
        SplashActivity splash = startSplash();
        pass3s();
        splash.findViewById(R.id.lib_social_btn_start).performClick();
        Dialog eula = ShadowDialog.getLatestDialog();
        assertEquals("file:///android_asset/eula.html",
                shadowOf((WebView) eula.findViewById(R.id.lib_gcm_agreement_webview_agreement)).getLastLoadedUrl());
        assertEquals("Terms of use", ((TextView) eula.findViewById(android.R.id.title)).getText().toString());

        // Declining closes the dialog, starts no activity and leaves the splash open.
        eula.findViewById(R.id.lib_gcm_agreement_decline_button).performClick();
        assertFalse(eula.isShowing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // The dialog appears again because declining stored no consent. Agreeing starts
        // TwoqsActivity and finishes the splash.
        splash.findViewById(R.id.lib_social_btn_start).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lib_gcm_agreement_agree_button).performClick();
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(TwoqsActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        TwoqsActivity main = startMain(started);
        WebView web = main.findViewById(R.id.lib_social_webview);
        assertEquals(base + "/contents/top", shadowOf(web).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        // The header is URL-safe Base64 that decodes to 36 characters of hex digits and dashes,
        // two underscores and 14 digits.
        String identity = new String(Base64.decode(headers.get("X-CY-IDENTIFY"), Base64.URL_SAFE));
        assertTrue(identity, identity.matches("[0-9a-f-]{36}__\\d{14}"));
        assertTrue(web.getSettings().getUserAgentString().endsWith(" -cyapp-1.0.0"));

        // Consent is remembered, so on a new splash the Start tap starts an activity without any
        // dialog.
        SplashActivity later = startSplash();
        pass3s();
        later.findViewById(R.id.lib_social_btn_start).performClick();
        assertNotNull(shadowOf(later).getNextStartedActivity());
    }

    @Test
    public void recoveryAndFacebookOpenTheirLinks() {
        SplashActivity splash = startSplash();
        // A null View is enough, since the handler runs without using the clicked view. The
        // started intent makes the main activity load RECOVERY_LINK.
        splash.recoveryButton(null);
        WebView web = startMain(shadowOf(splash).getNextStartedActivity()).findViewById(R.id.lib_social_webview);
        assertEquals(Consts.RECOVERY_LINK, shadowOf(web).getLastLoadedUrl());

        splash = startSplash();
        splash.facebookButton(null);
        web = startMain(shadowOf(splash).getNextStartedActivity()).findViewById(R.id.lib_social_webview);
        assertEquals(Consts.FACEBOOK_LINK, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void launcherLaunchesInstalledAppsAndSendsOthersToTheStore() {
        SplashActivity splash = startSplash();
        splash.openLauncher(null);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lib_launcher_listview);
        // populateItems makes the ListView build its rows from the adapter, so getCount and
        // performItemClick work without a layout pass.
        shadowOf(list).populateItems();
        assertTrue(list.getCount() > 1);
        for (int i = 0; i < list.getCount(); i++) {
            String name = list.getItemAtPosition(i).toString();
            shadowOf(list).performItemClick(i);
            Intent sent = shadowOf(splash).getNextStartedActivity();
            // The entry "This App" starts this package, named either by the intent's package or by
            // its component. Every other entry opens a market details page.
            if (name.equals("This App")) {
                assertEquals(splash.getPackageName(), sent.getPackage() != null ? sent.getPackage()
                        : sent.getComponent().getPackageName());
            } else {
                assertEquals(Intent.ACTION_VIEW, sent.getAction());
                assertTrue(sent.getDataString(), sent.getDataString().startsWith("market://details?id=jp.co.example."));
            }
        }
    }

    @Test
    public void pushParametersLoadThePushLinkOnce() {
        // The push parameter is a path, and the main activity loads it under base.
        Intent intent = new Intent().putExtra(GCMUtilities.KEY_PUSH_PARAMETERS, "contents/story?id=7");
        ActivityController<TwoqsActivity> main = Robolectric.buildActivity(TwoqsActivity.class, intent).setup();
        WebView web = main.get().findViewById(R.id.lib_social_webview);
        assertEquals(base + "/contents/story?id=7", shadowOf(web).getLastLoadedUrl());
        main.get().findViewById(R.id.lib_social_00).performClick();
        // After button 00 and a full stop and restart cycle, the WebView shows the top page rather
        // than loading the push link again.
        main.pause().stop().restart().start().resume();
        assertEquals("http://service.example/contents/top", shadowOf(web).getLastLoadedUrl());
    }
}
