/*
 * Checks the two ways a finished in-app purchase reaches the server: through a shop link that the
 * page opens, or at start through the billing API when its order id is not yet marked handled. A
 * static purchase is set on IabUtilities before the main screen starts. The order ids already
 * handled live in a shared preferences file that each test seeds or reads.
 */
package jp.co.obraria.android.lib.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;

import java.net.URLDecoder;
import java.util.List;

import jp.co.obraria.app.android.lib.commons.security.popgate.Codec;
import jp.co.obraria.app.android.lib.iab.v3.util.IabUtilities;
import jp.co.obraria.app.android.lib.iab.v3.util.Purchase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** In-app purchase: a paid purchase posts its result page, or goes to the billing API at start. */
public class BillingTest extends AppTestBase {
    /**
     * Order ids stored as true here are treated as already handled.
     */
    private static SharedPreferences handled() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("for_in_app", 0);
    }

    @After
    public void clearPurchase() {
        // The purchase is static state, so it is cleared to keep it out of the next test.
        IabUtilities.getUtilitiesObj().setPurchase(null, null, null);
    }

    /**
     * The price text "¥120" shows up later as 120.0 in the PartyTrack payment line.
     */
    private static WebView startPaid(String orderId) {
        IabUtilities.getUtilitiesObj().setPurchase(
                new Purchase("sku1", orderId, "B", "{\"o\":1}", "sig"), "¥120", "JPY");
        return startMain(new Intent()).findViewById(R.id.lib_social_webview);
    }

    private static boolean sent(String prefix) {
        return events().stream().anyMatch(e -> e.startsWith(prefix));
    }

    @Test
    public void billingLinkWithUrlPostsTheResultPage() {
        // Marking o1 handled first keeps the start from sending it to the billing API.
        handled().edit().putBoolean("o1", true).commit();
        WebView web = startPaid("o1");
        assertFalse(sent("InAppBilling / Verification"));
        String shop = base + "/contents/shop";
        // Without a url parameter no result page is posted and no payment is tracked.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, shop + "?inapp=sku1&bid=B");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sent("InAppBilling / IabResultPage"));
        assertTrue(logs("PartyTrack").isEmpty());

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, shop + "?inapp=sku1&bid=B&url=" + shop);
        shadowOf(Looper.getMainLooper()).idle();
        // The event label carries the posted query: bid, the order id as receipt, and result 0.
        assertTrue(sent("InAppBilling / IabResultPage / sent when PURCHASE_FINISHED bid=B&receipt=o1&result=0"));
        assertEquals(List.of("payment sku1 / 120.0 / JPY / 1"), logs("PartyTrack"));
    }

    @Test
    public void unhandledPurchaseAtStartGoesToTheBillingApi() throws Exception {
        String api = "/contents/point/buy_end_api";
        answers.put(api, new Object[] {200, "{\"status\":\"OK\"}"});
        startPaid("o1");
        // The payment line appears only after the API's OK reply, so the test waits for it instead
        // of idling once.
        assertTrue(idleUntil(() -> logs("PartyTrack").contains("payment sku1 / 120.0 / JPY / 1")));
        assertTrue(handled().getBoolean("o1", false));
        String[] request = requests.get(0);
        assertEquals("POST " + api, request[0]);
        // The body is the form field q holding the Codec-encoded query, and it is URL-decoded
        // before the comparison.
        assertEquals("q=" + Codec.encode("bid=B&receipt=o1&result=0&purchaseData={\"o\":1}&signature=sig"),
                URLDecoder.decode(request[1], "UTF-8"));
        // Names are lowercased before matching because the server changes their case; the identity
        // value must be at least 40 word, '=' or '-' characters.
        assertTrue(request[2], request[2].toLowerCase().matches("(?s).*x-cy-identify=\\[[\\w=-]{40,}].*"));

        ShadowLog.clear();
        // o1 is now handled, so this second start sends nothing.
        startPaid("o1");
        assertFalse(sent("InAppBilling / Verification"));

        // A NOTICE reply still marks the order handled and raises no Unexpected event.
        answers.put(api, new Object[] {200, "{\"status\":\"NOTICE\"}"});
        startPaid("o2");
        assertTrue(idleUntil(() -> handled().getBoolean("o2", false)));
        assertFalse(sent("InAppBilling / Unexpected"));
        // An NG reply raises Unexpected, leaves the order unhandled and tracks no payment.
        answers.put(api, new Object[] {200, "{\"status\":\"NG\"}"});
        startPaid("o3");
        assertTrue(idleUntil(() -> sent("InAppBilling / Unexpected")));
        assertFalse(handled().getBoolean("o3", false));
        assertTrue(logs("PartyTrack").isEmpty());
        // Three requests were made, for the first o1, for o2 and for o3; the repeated o1 start
        // made none.
        assertEquals(3, requests.size());
    }
}
