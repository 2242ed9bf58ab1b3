/*
 * Routes numbered messages from a MessageSender to the Cosmic4 SDK singleton: setup, URL-scheme
 * launch handling, and purchase tracking for a finished tutorial or a priced item. Every case
 * casts the given Context to Activity, so callers must pass an Activity.
 */
package jp.co.obraria.appli.android.twoqs;

import android.app.Activity;
import android.content.Context;

import com.cosmic4.sdk.android.Cosmic4;

import java.util.Map;

import jp.co.obraria.android.lib.social.MessageHandler;
import jp.co.obraria.android.lib.social.MessageSender;

public class CosmicHandler implements MessageHandler {
	/**
	 * Registering here means constructing the handler is enough to start receiving messages.
	 */
	public CosmicHandler(MessageSender sender) {
		sender.registerHandler(this);
	}

	@Override
	public void handleMessage(Context context, int id, Map<String, String> data) {
		Cosmic4 cm4 = Cosmic4.getInstance();

		switch (id) {
		// Tutorial completion is recorded as a purchase with empty item fields and a zero amount.
		case 0:
			// CosmicSDK 計測 チュートリアル完了
			String tutorialOverSiteId = context.getResources()
					.getString(R.string.COSMIC_TUTORIAL_OVER_SITE_ID);
			cm4.trackPurchase((Activity) context,
					tutorialOverSiteId, "", "", 0);
			break;

		case 1:
			// CosmicSDK 初期化処理
			cm4.setShowAlert(false);
			// Scheme and host are joined with no separator between them.
			String scheme = context.getResources().getString(R.string.COSMIC_SCHEME)+context.getResources().getString(R.string.COSMIC_HOST);
			cm4.setUrlScheme(scheme);
			String siteId = context.getResources().getString(R.string.COSMIC_SITE_ID);
			String apiKey = context.getResources()
					.getString(R.string.COSMIC_COURSE_ID);
			cm4.setAutoAppLaunch(true);
			// Alert and auto-launch settings are applied before init, then the starting intent is
			// read.
			cm4.init(context, siteId, apiKey,0);
			cm4.receiveUrlScheme(((Activity) context).getIntent());
			break;
			
		case 2:
			// CosmicSDK 起動処理（URLscheme）
			cm4.receiveUrlScheme(((Activity) context).getIntent());
			break;
			
		case 3:
			// CosmicSDK 計測 購入
			String amount = "0";
			if (data.containsKey("price")) {
				// Keeps the digits and the decimal point, so "¥1,200" becomes 1200 and "1.99" is
				// rounded to 2; a price with no digits counts as 0.
				amount = data.get("price").replaceAll("[^0-9.]", "");
				if (!amount.matches(".*\\d.*")) {
					amount = "0";
				}
			}

			// A missing sku stays empty and is passed for both item arguments.
			String sku = "";
			if (data.containsKey("sku")) {
				sku = data.get("sku");
			}

			String purchaseSiteId = context.getResources().getString(
					R.string.COSMIC_PURCHASE_SITE_ID);
			// Math.round on a float gives an int, so "12.5" tracks as 13.
			cm4.trackPurchase((Activity) context, purchaseSiteId, sku,
					sku, Math.round(Float.valueOf(amount)));
			break;
		}
	}

}
