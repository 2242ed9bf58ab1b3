/*
 * Builds request envelopes for a JSON API and posts them. Each create*Json method wraps one
 * {action, data} element in a "requests" array and adds a "header" object from createJsonHeader.
 * That header holds the app version, the platform, a fresh random IV, and the common user id
 * AES-encrypted under that IV. postJson sends any of these envelopes with a custom user agent and
 * an X-CY-IDENTIFY header. On a JSONException the builders record the error through
 * Consts.saveException and return null, so callers must check the result before calling postJson,
 * which calls toString on it.
 */
package jp.co.obraria.android.lib.social;

import android.content.Context;

import java.io.UnsupportedEncodingException;

import jp.co.obraria.app.android.lib.applauncher.AppLauncherConsts;
import jp.co.obraria.app.android.lib.commons.http.AsyncHttpClient;
import jp.co.obraria.app.android.lib.commons.http.AsyncHttpResponseHandler;
import jp.co.obraria.app.android.lib.commons.log.DLog;
import jp.co.obraria.app.android.lib.crypt.CYCrypt;
import jp.co.obraria.app.android.lib.crypt.exception.CYCryptException;
import jp.co.obraria.app.android.lib.cybirdid.ObrariaCommonUserId;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * Returns null only on a JSONException; an encryption failure still returns a header.
     */
    private static JSONObject createJsonHeader(Context context) {
        JSONObject headerJson = null;
        try {
            headerJson = new JSONObject();
            headerJson.put("token", "");
            headerJson.put("platform", "Google");
            headerJson.put("app_version", Consts.getAppVersionName());
            headerJson.put("request_encrypt_type", 2);
            headerJson.put("time_stamp", "");
            // A new 16-character IV is made on every call, so the encrypted uuid differs from
            // request to request. The IV itself is sent in plain text under "iv" so the receiver
            // can decrypt it.
            final String iv = Utilities.createRandomString(16);
            try {
                final String uuidAES = CYCrypt.encryptToBase64StringByAES(
                        ObrariaCommonUserId.get(context).getBytes(),
                        Consts.getParamEncryptKey(), iv);
                headerJson.put("uuid", uuidAES);
            } catch (CYCryptException e) {
                Consts.saveException(e);
            }
            headerJson.put("iv", iv);

        } catch (JSONException e) {
            Consts.saveException(e);
            headerJson = null;
        }
        return headerJson;
    }

    public static JSONObject createTopJson(Context context) {
        JSONObject jsonObject = null;
        try {
            JSONObject requestElement = new JSONObject();
            requestElement.put("action", "top");
            // Here "data" is an empty string, while the other actions send a JSON object.
            requestElement.put("data", "");

            JSONArray jsonArray = new JSONArray();
            jsonArray.put(requestElement);

            jsonObject = new JSONObject();
            jsonObject.put("requests", jsonArray);
            // JSONObject.put with a null value stores no mapping, so a failed header leaves the
            // envelope with no "header" key rather than failing.
            jsonObject.put("header", createJsonHeader(context));
            DLog.d(Consts.TAG, "createTopJson() topJson = " + jsonObject.toString());
        } catch (JSONException e) {
            Consts.saveException(e);
            jsonObject = null;
        }
        return jsonObject;
    }

    public static JSONObject createPreRegistrationJson(Context context,
            String serialCode) {
        JSONObject jsonObject = null;
        try {
            JSONObject data = new JSONObject();
            data.put("serial_code", serialCode);

            JSONObject requestElement = new JSONObject();
            requestElement.put("action", "appEntry");
            requestElement.put("data", data);

            JSONArray jsonArray = new JSONArray();
            jsonArray.put(requestElement);

            jsonObject = new JSONObject();
            jsonObject.put("requests", jsonArray);
            jsonObject.put("header", createJsonHeader(context));
            DLog.d(Consts.TAG, "createPreRegistrationJson() preRegJson = "
                    + jsonObject.toString());
        } catch (JSONException e) {
            Consts.saveException(e);
            jsonObject = null;
        }
        return jsonObject;
    }

    public static JSONObject createPaymentTokenJson(Context context,
            int pointId) {
        JSONObject jsonObject = null;
        try {
            JSONObject data = new JSONObject();
            // point_id is stored as a JSON number, not a string.
            data.put("point_id", pointId);

            JSONObject requestElement = new JSONObject();
            requestElement.put("action", "preBuyPoint");
            requestElement.put("data", data);

            JSONArray jsonArray = new JSONArray();
            jsonArray.put(requestElement);

            jsonObject = new JSONObject();
            jsonObject.put("requests", jsonArray);
            jsonObject.put("header", createJsonHeader(context));
            DLog.d(Consts.TAG, "createPaymentTokenJson() paymentTokenJson = "
                    + jsonObject.toString());
        } catch (JSONException e) {
            Consts.saveException(e);
            jsonObject = null;
        }
        return jsonObject;
    }

    public static JSONObject createConfirmPaymentJson(Context context,
            String receipt, int result, String paymentToken,
            String originalJson, String signature, String orderId) {
        // Every argument is logged before the body is built, including the receipt, the signature
        // and the purchase data.
        DLog.d(Consts.TAG, "createConfirmPaymentJson() receipt = " + receipt);
        DLog.d(Consts.TAG, "createConfirmPaymentJson() result = " + result);
        DLog.d(Consts.TAG, "createConfirmPaymentJson() paymentToken = "
                + paymentToken);
        DLog.d(Consts.TAG, "createConfirmPaymentJson() originalJson = "
                + originalJson);
        DLog.d(Consts.TAG, "createConfirmPaymentJson() signature = " + signature);
        DLog.d(Consts.TAG, "createConfirmPaymentJson() orderId = " + orderId);
        JSONObject jsonObject = null;
        try {
            JSONObject data = new JSONObject();
            data.put("receipt", receipt);
            data.put("result", result);
            data.put("payment_token", paymentToken);
            // The keys differ from the parameter names: originalJson goes under "purchase_data"
            // and orderId under "receipt_order_id".
            data.put("purchase_data", originalJson);
            data.put("signature", signature);
            data.put("receipt_order_id", orderId);

            JSONObject requestElement = new JSONObject();
            requestElement.put("action", "buyPoint");
            requestElement.put("data", data);

            JSONArray jsonArray = new JSONArray();
            jsonArray.put(requestElement);

            jsonObject = new JSONObject();
            jsonObject.put("requests", jsonArray);
            jsonObject.put("header", createJsonHeader(context));
            DLog.d(Consts.TAG, "createConfirmPaymentJson() confirmPaymentJson = "
                    + jsonObject.toString());
        } catch (JSONException e) {
            Consts.saveException(e);
            jsonObject = null;
        }
        return jsonObject;
    }

    public static void postJson(Context context, String url,
            JSONObject jsonObject,
            AsyncHttpResponseHandler ahRHandler) {
        // A new client is made per call, so no headers or state carry over between posts.
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setUserAgent(AppLauncherConsts.getUserAgent()
                + Consts.UA_SUFFIX + Utilities.getVersionName(context));
        // formatCyIdentify adds the current time to the user id, so this header's value changes on
        // every call.
        httpClient.addHeader("X-CY-IDENTIFY",
                Utilities.formatCyIdentify(ObrariaCommonUserId.get(context)));

        try {
            // The envelope is posted as its JSON text with content type application/json, and the
            // response goes straight to the caller's handler.
            httpClient.post(context, url,
                    new StringEntity(jsonObject.toString()),
                    "application/json", ahRHandler);
        } catch (UnsupportedEncodingException e) {
            // If the entity cannot be built, nothing is posted and ahRHandler is never called.
            Consts.saveException(e);
        }
    }
}
