/*
 * Stand-in for the in-app billing library's purchase record (not rebuilt here): it holds the
 * values it is built with.
 */
package jp.co.obraria.app.android.lib.iab.v3.util;

public class Purchase {
	private final String mSku;
	private final String mOrderId;
	private final String mDeveloperPayload;
	private final String mOriginalJson;
	private final String mSignature;

	public Purchase(String sku, String orderId, String developerPayload, String originalJson,
			String signature) {
		mSku = sku;
		mOrderId = orderId;
		mDeveloperPayload = developerPayload;
		mOriginalJson = originalJson;
		mSignature = signature;
	}

	public String getSku() {
		return mSku;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	@Override
	public String toString() {
		return "Purchase(sku=" + mSku + ", orderId=" + mOrderId + ", payload=" + mDeveloperPayload
				+ ")";
	}
}
