/*
 * Drives the app's message handlers through real starts of the splash and main screens, and checks
 * what they leave behind: analytics events, log lines under library tags, dialogs, alarms and
 * notifications. Handlers hang off the static Consts.mMessageSender, which delivers each numbered
 * message to every registered handler in turn. A test can therefore register its own handler to
 * watch the sequence. Static state shared with other tests, such as the debug flag, is reset after
 * each test.
 */
package jp.co.obraria.android.lib.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import jp.co.obraria.android.agreement.AgreementDialog;
import jp.co.obraria.android.lib.gcm.PrefsActivity;
import jp.co.obraria.app.android.lib.commons.log.DLog;
import jp.co.obraria.app.android.lib.schedulednotification.AlarmReceiver;
import jp.co.obraria.appli.android.twoqs.CustomizedHandler;
import jp.co.obraria.appli.android.twoqs.TwoqsActivity;

import com.tapjoy.TapjoyConnect;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** The message handlers App registers: MessageSender, terms of use, the daily alarm, Cosmic4 and Tapjoy. */
public class HandlersTest extends AppTestBase {
    /**
     * This is the prefix of every terms-dialog event; tests filter by it so other analytics don't
     * interfere.
     */
    private static final String TERMS = "CY許諾画面 / " + Consts.GA_BUTTON_ACTION + " / ";
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void quietLog() {
        // Debug logging is static and the Tapjoy test turns it on, so it is switched off after
        // every test.
        DLog.setDebuggable(false);
    }

    /**
     * Counts lines that begin with prefix, e.g. two "start " lines after two splash starts.
     */
    private static long count(List<String> lines, String prefix) {
        return lines.stream().filter(l -> l.startsWith(prefix)).count();
    }

    /**
     * Each message reaches a and then b before the next one goes out; message 7 is sent on the
     * first start only.
     */
    @Test
    public void everyHandlerGetsEveryMessageInOrderAndFirstRunOnlyOnce() {
        List<String> got = new ArrayList<String>();
        Consts.mMessageSender.registerHandler((c, id, m) -> got.add("a" + id));
        Consts.mMessageSender.registerHandler((c, id, m) -> got.add("b" + id));
        startSplash();
        assertEquals(List.of("a1", "b1", "a7", "b7", "a6", "b6"), got);
        got.clear();
        startSplash();
        assertEquals(List.of("a1", "b1", "a6", "b6"), got);
    }

    /**
     * The terms dialog holds PartyTrack back until the user agrees; after that, a later start
     * shows no new dialog and starts PartyTrack at once.
     */
    @Test
    public void agreedTermsStartPartyTrackAtOnceNextTime() {
        startSplash();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertEquals("http://agreement.example/QAT/001/", shadowOf(
                (WebView) terms.findViewById(R.id.lib_gcm_agreement_webview_agreement)).getLastLoadedUrl());
        assertTrue(terms.isShowing());
        assertEquals(0, count(logs("PartyTrack"), "start "));
        terms.findViewById(R.id.lib_gcm_agreement_agree_button).performClick();
        assertFalse(terms.isShowing());
        // Exactly one terms event is sent, labelled with the agree button's text.
        assertEquals(List.of(TERMS + "同意 / 1"), events().stream().filter(e -> e.startsWith(TERMS)).toList());
        assertTrue(logs("PartyTrack").contains("start 0 / 0"));

        startSplash();
        // The latest dialog is still the first one, so the second start showed none.
        assertSame(terms, ShadowDialog.getLatestDialog());
        assertEquals(2, count(logs("PartyTrack"), "start "));
    }

    /**
     * Declining and cancelling each send one event and start nothing; the outcome depends on the
     * agreement version stored by onAgree.
     */
    @Test
    public void declineAndCancelOnlySendEventsAndTheStoredVersionDecides() {
        startSplash();
        ShadowDialog.getLatestDialog().findViewById(R.id.lib_gcm_agreement_decline_button).performClick();
        startSplash();
        Dialog terms = ShadowDialog.getLatestDialog();
        // Back cancels the dialog, and the looper must run before the dismissal shows.
        terms.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(terms.isShowing());
        assertEquals(List.of(TERMS + "同意しない / 1", TERMS + "キャンセル / 1"),
                events().stream().filter(e -> e.startsWith(TERMS)).toList());
        assertEquals(0, count(logs("PartyTrack"), "start "));

        // An agreement stored with version 20140803 still leaves the dialog showing at start.
        new AgreementDialog(app, 20140803, "file:///android_asset/eula.html", false).onAgree();
        startSplash();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        assertEquals(0, count(logs("PartyTrack"), "start "));
        // Version 20150101 is enough: no new dialog appears and PartyTrack starts once.
        new AgreementDialog(app, 20150101, "file:///android_asset/eula.html", false).onAgree();
        startSplash();
        assertSame(again, ShadowDialog.getLatestDialog());
        assertEquals(1, count(logs("PartyTrack"), "start "));
    }

    /**
     * The splash schedules one repeating alarm, daily at 05:00, first due within the next 24
     * hours.
     */
    @Test
    public void dailyAlarmNotifiesAndTheSettingTurnsItOffForGood() throws Exception {
        startSplash();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(5, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        // ahead is positive and at most a day, so the first trigger is the next 05:00 and not one
        // already passed.
        long ahead = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(ahead > 0 && ahead <= AlarmManager.INTERVAL_DAY);

        // The saved intent must resolve to AlarmReceiver as the manifest declares it.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), app.getPackageManager().getReceiverInfo(fired.getComponent(), 0).name);
        // Firing it by hand posts exactly one notification with the expected title and text.
        new AlarmReceiver().onReceive(app, fired);
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("物語券全回復アラートlafdsjsdak", shadowOf(shown.get(0)).getContentTitle());
        assertEquals("5張故事劵都已恢復", shadowOf(shown.get(0)).getContentText());

        PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class).setup().get();
        // The preference starts checked; clicking it clears the box and cancels the alarm.
        CheckBoxPreference box = (CheckBoxPreference) prefs.findPreference(prefs.getString(R.string.LIB_GCM_PREF_KEY_CUSTOMIZEd));
        assertTrue(box.isChecked());
        box.performClick(prefs.getPreferenceScreen());
        assertFalse(box.isChecked());
        assertNull(alarms.peekNextScheduledAlarm());

        // A store for another application context reads what was saved.
        Context later = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
        // Message 1 through a fresh sender and handler must not bring the alarm back.
        MessageSender sender = new MessageSender();
        new CustomizedHandler(sender);
        sender.notifyHandlers(later, 1, null);
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void cosmicTracksInitUrlSchemePurchaseAndTutorial() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("twoqs://cosmic4?a=1"))).setup();
        assertTrue(logs("Cosmic4").containsAll(List.of("setUrlScheme twoqs://cosmic4", "init 0 / 0 / 0",
                "receiveUrlScheme twoqs://cosmic4?a=1")));
        splash.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("twoqs://cosmic4?b=2")));
        assertTrue(logs("Cosmic4").contains("receiveUrlScheme twoqs://cosmic4?b=2"));

        TwoqsActivity main = startMain(new Intent());
        // The price text "NT$1,200" becomes the amount 1200 in trackPurchase.
        main.notifyBillingResult("gem100", "NT$1,200", "TWD");
        // Message 0 with no data tracks a purchase with empty names and amount 0; only the last
        // two Cosmic4 lines are compared.
        Consts.mMessageSender.notifyHandlers(main, 0, null);
        List<String> lines = logs("Cosmic4");
        assertEquals(List.of("trackPurchase 0 / gem100 / gem100 / 1200", "trackPurchase 0 /  /  / 0"),
                lines.subList(lines.size() - 2, lines.size()));
    }

    @Test
    public void tapjoyConnectsOnceShowsTheWallAndSurvivesAMissingAd() throws Exception {
        // The Tapjoy singleton is static, so it is cleared by reflection to make this test's
        // connect the first.
        Field instance = TapjoyConnect.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        TwoqsActivity main = startMain(new Intent());
        // Two offer-wall requests connect and set the user once, but show the wall and send the
        // event twice.
        Consts.mMessageSender.notifyHandlers(main, 4, Map.of("type", "app"));
        Consts.mMessageSender.notifyHandlers(main, 4, Map.of("type", "app"));
        List<String> lines = logs("Tapjoy");
        assertEquals(1, count(lines, "requestTapjoyConnect 0 / 0 "));
        assertEquals(1, count(lines, "setUserID "));
        assertEquals(2, count(lines, "showOffersWithCurrencyID 0 / false"));
        assertEquals(2, events().stream().filter(e -> e.equals("Tapjoy / ポイント貯める / show offer wall / 1")).count());

        // With debug logging on, a video request fetches a full-screen ad, shows nothing when none
        // loads, and logs the failure under TAPJOY.
        DLog.setDebuggable(true);
        Consts.mMessageSender.notifyHandlers(main, 4, Map.of("type", "video"));
        assertTrue(logs("Tapjoy").contains("getFullScreenAdWithCurrencyID 0"));
        assertEquals(0, count(logs("Tapjoy"), "showFullScreenAd"));
        assertEquals(List.of("failed to load direct video"), logs("TAPJOY"));
    }
}
