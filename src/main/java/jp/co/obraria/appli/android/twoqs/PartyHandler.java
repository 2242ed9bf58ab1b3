/*
 * Forwards app events to the PartyTrack Track API. Message 0 sends the tutorial-complete event, 3
 * records a purchase from the item map, and 9 starts tracking with the app id and key read from
 * resources.
 */
package jp.co.obraria.appli.android.twoqs;

import android.content.Context;

import it.partytrack.sdk.Track;

import java.util.Map;

import jp.co.obraria.android.lib.social.Consts;
import jp.co.obraria.android.lib.social.MessageHandler;
import jp.co.obraria.android.lib.social.MessageSender;

public class PartyHandler implements MessageHandler {

    public PartyHandler(MessageSender ms)
    {
        ms.registerHandler(this);
    }

    @Override
    public void handleMessage(Context c, int messageId, Map<String, String> itemMap) {
        switch(messageId)
        {
        case 0:
        {
            int tutorialOverEventId = c.getResources().getInteger(R.integer.PARTY_TUTORIAL_OVER_EVENT_ID);
            Track.event(tutorialOverEventId);
            break;
        }
        case 3:
        {
            String price = "0";
            if(itemMap.containsKey("price")) {
                // Keeps only digits, dots and the '|' character, so "¥1,200.50" becomes "1200.50"
                // for Float.valueOf.
                price = itemMap.get("price").replaceAll("[^0-9|.]", "");
            }

            String itemName = "";
            if(itemMap.containsKey("sku")) {
                itemName = itemMap.get("sku");
            }

            String currencyCode = "";
            if(itemMap.containsKey("currency_code")) {
                currencyCode = itemMap.get("currency_code");
            }

            // Every purchase is reported with quantity 1, and a missing price key reports a price
            // of 0.
            Track.payment(itemName, Float.valueOf(price), currencyCode, 1);
            break;
        }
            case 9:
            {
                // パーティトラック
                Track.setDebugMode(Consts.isDebugable());
                // Case 9 never reads itemMap, which matters because AgreementDialogHandler sends
                // message 9 with a null map.
                int partyId = c.getResources().getInteger(R.integer.PARTY_APPID);
                String partyKey = c.getResources().getString(R.string.PARTY_APPKEY);
                Track.start(c.getApplicationContext(), partyId, partyKey);
                break;
            }
        }
    }
}
