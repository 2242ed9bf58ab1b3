/*
 * Exercises the main screen's WebView and the five-button global menu around it, calling the page
 * client and the JavaScript bridge objects directly instead of through a page. Each test starts
 * the main activity, takes its WebView and clears the log, so assertions see only what the action
 * under test produced. Results are read from the WebView's last loaded URL, its headers and reload
 * count, from view states, and from analytics events and tagged log lines.
 */
package jp.co.obraria.android.lib.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.obraria.android.lib.social.globalmenu.JSBridgeGlobalMenu;
import jp.co.obraria.android.lib.social.sendToAppDriver.JSBridgeSendToAppDriver;
import jp.co.obraria.android.lib.social.sendToGA.JSBridgeSendToGA;
import jp.co.obraria.android.lib.social.sendToParty.JSBridgeSendToParty;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The global menu, the page client and the JS bridges of the main screen. */
public class MainScreenTest extends AppTestBase {
    private Activity main;
    private WebView web;

    /**
     * Clearing the log drops startup events, so events().get(i) below is the event of the i-th
     * action.
     */
    private void start() {
        main = startMain(new Intent());
        web = main.findViewById(R.id.lib_social_webview);
        ShadowLog.clear();
    }

    /**
     * Reads the enabled state of the five menu buttons in Consts.RESOURCE_ID_ARRAY order.
     */
    private boolean[] enabled() {
        boolean[] on = new boolean[5];
        for (int i = 0; i < 5; i++) {
            on[i] = main.findViewById(Consts.RESOURCE_ID_ARRAY[i]).isEnabled();
        }
        return on;
    }

    @Test
    public void menuButtonsLoadTheirLinksAndSendOneEventEach() {
        start();
        // paths and labels are matched to buttons by index.
        String[] paths = {"top", "avatar", "mypage", "shop", "help/allhelp"};
        String[] labels = {"TOPリンク", "マイページリンク", "アバターリンク", "アイテムリンク", "ヘルプリンク"};
        for (int i = 0; i < 5; i++) {
            main.findViewById(Consts.RESOURCE_ID_ARRAY[i]).performClick();
            // Menu links go to service.example and not to the local server, and each load carries
            // an X-CY-IDENTIFY header longer than 20 characters.
            assertEquals("http://service.example/contents/" + paths[i], shadowOf(web).getLastLoadedUrl());
            assertTrue(shadowOf(web).getLastAdditionalHttpHeaders().get("X-CY-IDENTIFY").length() > 20);
            assertEquals("メニューバー / ボタンを押す / " + labels[i] + " / 1", events().get(i));
        }
        assertEquals(5, events().size());

        ((Consts) RuntimeEnvironment.getApplication()).setGlobalMenuLinkAndPlaySound(
                Consts.GLOBALMENU_NUMBER.GLOBALMENU_03, Consts.GLOBALMENU_RELOAD_WEBVIEW, false);
        // Button 03 now reloads: the click reloads once and loads no new URL, so the last URL is
        // still the help link, and the click event is still sent.
        main.findViewById(R.id.lib_social_03).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertEquals("http://service.example/contents/help/allhelp", shadowOf(web).getLastLoadedUrl());
        assertEquals("メニューバー / ボタンを押す / アイテムリンク / 1", events().get(5));
    }

    @Test
    public void jsMenuBridgeEnablesButtonsAndHidesTheMenu() {
        start();
        // The bridge is looked up by the name the page uses for it.
        JSBridgeGlobalMenu gm = (JSBridgeGlobalMenu) shadowOf(web).getJavascriptInterface("android_gm");
        gm.changeAllButtonsStatus("false");
        assertEquals("[false, false, false, false, false]", Arrays.toString(enabled()));
        gm.changeAllButtonsStatus("true");
        assertEquals("[true, true, true, true, true]", Arrays.toString(enabled()));
        // A comma list enables the listed indices, disables the rest, and then answers the page
        // with Success().
        gm.changeEachButtonsStatus("0,2");
        assertEquals("[true, false, true, false, false]", Arrays.toString(enabled()));
        assertEquals("javascript:Success()", shadowOf(web).getLastLoadedUrl());
        // One bad index fails the whole list: the page gets an InvalidParameter error and no
        // button changes.
        gm.changeEachButtonsStatus("1,x");
        assertEquals("javascript:Error('{code:1,message:InvalidParameter}')", shadowOf(web).getLastLoadedUrl());
        assertEquals("[true, false, true, false, false]", Arrays.toString(enabled()));

        View menu = main.findViewById(R.id.globalmenu);
        // Hiding sets the menu GONE, so it gives up its space, and showing sets it VISIBLE again.
        gm.hideGlobalMenu();
        assertEquals(View.GONE, menu.getVisibility());
        gm.appearGlobalMenu();
        assertEquals(View.VISIBLE, menu.getVisibility());
    }

    @Test
    public void billingLinksGoToTheHandlerOthersLoad() {
        start();
        // Links with an inapp parameter are taken over, with or without url; others return false
        // and are left for the WebView to load.
        WebViewClient client = shadowOf(web).getWebViewClient();
        String shop = base + "/contents/shop";
        assertTrue(client.shouldOverrideUrlLoading(web, shop + "?inapp=ITEM&bid=B&url=" + shop));
        assertTrue(client.shouldOverrideUrlLoading(web, shop + "?inapp=ITEM2"));
        assertFalse(client.shouldOverrideUrlLoading(web, shop + "?item=1"));
        // The billing calls run on the looper; no purchase completes, so nothing is tracked and
        // the WebView stays on INIT_LINK.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("buyItem ITEM / B", "buyItem: no purchase completed"), logs("IabUtilities"));
        assertEquals(Consts.INIT_LINK, shadowOf(web).getLastLoadedUrl());
        assertTrue(logs("PartyTrack").isEmpty());
    }

    @Test
    public void failedPageShowsReloadAndGoodPagesSendOneEvent() {
        start();
        WebViewClient client = shadowOf(web).getWebViewClient();
        View layout = main.findViewById(R.id.lib_social_reload_layout);
        View button = main.findViewById(R.id.lib_social_reload_button);
        View progress = main.findViewById(R.id.lib_social_progress_bar);
        // An error before onPageFinished marks the load as failed: the reload layout replaces the
        // WebView and no event is sent.
        client.onReceivedError(web, -2, "no host", base + "/contents/top");
        client.onPageFinished(web, base + "/contents/top");
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        assertTrue(events().isEmpty());

        // Reload retries the WebView and swaps the button for the progress bar.
        button.performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertEquals(View.GONE, button.getVisibility());
        assertEquals(View.VISIBLE, progress.getVisibility());

        // A clean start and finish clears the failure.
        client.onPageStarted(web, base + "/contents/top", null);
        client.onPageFinished(web, base + "/contents/top");
        assertEquals(View.GONE, layout.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        // The page event's label is the path without its query, and /contents/gacha sends none.
        client.onPageFinished(web, base + "/contents/social/search_friend?p=1");
        client.onPageFinished(web, base + "/contents/gacha");
        assertEquals(List.of("ゲーム画面 / ゲームを続ける / contents/top / 1",
                "ゲーム画面 / ゲームを続ける / contents/social/search_friend / 1"), events());
    }

    @Test
    public void jsBridgesReportPurchaseAndAppDriver() {
        start();
        List<Integer> ids = new ArrayList<Integer>();
        // This handler records message ids in the order they are sent.
        Consts.mMessageSender.registerHandler((c, id, item) -> ids.add(id));
        ((JSBridgeSendToParty) shadowOf(web).getJavascriptInterface("android_party"))
                .notifyBillingResult("p1", "¥1,200", "TWD");
        // "¥1,200" is tracked as 1200 in the currency passed in, TWD, and not in yen.
        assertEquals(List.of("payment p1 / 1200.0 / TWD / 1"), logs("PartyTrack"));
        assertEquals(List.of("trackPurchase 0 / p1 / p1 / 1200"), logs("Cosmic4"));
        ((JSBridgeSendToAppDriver) shadowOf(web).getJavascriptInterface("android_appdrive"))
                .notifyAppDriverHandler();
        // The billing result sent message 3, then the app-driver call sent message 11.
        assertEquals(List.of(3, 11), ids);
    }

    @Test
    public void jsLinkInfoSendsOneEvent() {
        // The label passed from the page becomes the event label.
        start();
        ((JSBridgeSendToGA) shadowOf(web).getJavascriptInterface("android_sendtoga")).sendLinkInfo("x");
        assertEquals(List.of("Web内リンク / ボタンを押す / x / 1"), events());
    }
}
