/*
 * Stand-in for the in-app billing library (Google Play billing, not rebuilt here). It answers
 * unpaid and logs each call under the tag "IabUtilities": no purchase completes and no price is
 * known, unless a test has called setPurchase().
 */
package jp.co.obraria.app.android.lib.iab.v3.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class IabUtilities {
	public static final String TAG = "IabUtilities";
	public static final String PURCHASE_FINISHED = "PURCHASE_FINISHED";
	/** Extra of a purchase found at initiation (an order not yet handled). */
	public static final String INVENTORY = "INVENTORY";
	public static final String GA_CATOGORY = "InAppBilling";
	public static final String GA_VERIFICATION_SITUATION = "Verification";
	public static final String GA_UNEXPECTED_SITUATION = "Unexpected";
	/** MainActivity's SharedPreferences file for handled orders. */
	static final String SP_FILE_NAME = "for_in_app";

	private static final IabUtilities sInstance = new IabUtilities();

	public interface OnResultReturnedListener {
		void OnItemsReturned(Purchase purchase, String extra);

		void OnNonConsumableItemsReturned(Purchase purchase, String extra);

		void OnSubscriptionReturned(ArrayList<String> skuDetails, ArrayList<String> purchaseData,
				ArrayList<String> dataSignature, ArrayList<String> purchaseState);
	}

	private OnResultReturnedListener mListener;
	private Context mContext;
	private Purchase mPurchase;
	private String mPrice;
	private String mCurrencyCode;

	public static IabUtilities getUtilitiesObj() {
		return sInstance;
	}

	/** For tests only: the purchase the store then reports, and its price. */
	public void setPurchase(Purchase purchase, String price, String currencyCode) {
		mPurchase = purchase;
		mPrice = price;
		mCurrencyCode = currencyCode;
	}

	public void setResultReturnedListener(OnResultReturnedListener listener) {
		mListener = listener;
	}

	public void initiation(Activity activity) {
		Log.i(TAG, "initiation " + activity.getClass().getSimpleName());
		mContext = activity.getApplicationContext();
		if (mPurchase != null && !prefs().getBoolean(mPurchase.getOrderId(), false)) {
			mListener.OnItemsReturned(mPurchase, INVENTORY);
		}
	}

	public void buyItem(Activity activity, String itemId, String developerPayload) {
		Log.i(TAG, "buyItem " + itemId + " / " + developerPayload);
		if (mPurchase == null) {
			Log.i(TAG, "buyItem: no purchase completed");
			return;
		}
		mListener.OnItemsReturned(mPurchase, PURCHASE_FINISHED);
	}

	public Map<String, String> getSkuPrice(String sku) throws RemoteException, JSONException {
		Log.i(TAG, "getSkuPrice " + sku);
		if (mPurchase == null || !mPurchase.getSku().equals(sku)) {
			throw new RemoteException("no price");
		}
		Map<String, String> item = new HashMap<String, String>();
		item.put("price", mPrice);
		item.put("currency_code", mCurrencyCode);
		return item;
	}

	/** Marks the order handled in MainActivity's preferences. */
	public void updateSharedPref(String orderId) {
		Log.i(TAG, "updateSharedPref " + orderId);
		prefs().edit().putBoolean(orderId, true).apply();
	}

	public boolean handleInAppResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "handleInAppResult " + requestCode + " / " + resultCode + " / " + data);
		return false;
	}

	public void destory() {
		Log.i(TAG, "destory");
	}

	public static void error(String message) {
		Log.e(TAG, message);
	}

	private android.content.SharedPreferences prefs() {
		return mContext.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
	}
}
