/*
 * Gathers device and Wi-Fi identifiers into one JSON object, adds the caller's own fields,
 * encrypts the serialized text with XXTEA under a 16-byte key and posts it asynchronously to a
 * fixed report endpoint. report_uuid is a one-field wrapper around report. DeviceInfo.init is
 * given the Activity before any field is read. Any exception is caught and only printed, so
 * callers get no sign of failure.
 */
package com.ds.usercollection;

import android.app.Activity;
import android.util.Log;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class Collection {
    private static final String TAG       = "ds_usercollection";

    private static final String REPORT_URL = "https://collect.example/report";
    private static final String BODY_ENCODE_KEY = "YOUR_ENCODE_KEY";

    /**
     * One listener is shared by every report; it only logs the response text, and nothing else
     * acts on the result.
     */
    static MyHttpClient.asyncHttpRequestListener HttpListener = new MyHttpClient.asyncHttpRequestListener() {

        @Override
        public void asyncHttpRequestFinished(String res) {
            Log.d(TAG, "http return:" + res);
        }
    };


    public static void report_uuid(Activity ctx , String uuid){
        Map<String,String> param = new HashMap<String,String>();
        param.put("uuid", uuid);
        report(ctx, param);
    }

    public static void report(Activity ctx,Map<String,String> param)
    {
        try{
            // Init runs again on every report, before the DeviceInfo.get calls below.
            DeviceInfo.init(ctx);

            JSONObject body = new JSONObject();
            body.put("android_id", 	DeviceInfo.get("android_id"));
            body.put("mac", 		DeviceInfo.get("mac"));
            body.put("app_version_name", 	DeviceInfo.get("app_version_name"));
            // Only the model is URL-encoded as UTF-8; every other value goes in exactly as
            // DeviceInfo returns it.
            body.put("model", 		URLEncoder.encode(DeviceInfo.get("model"),"UTF-8"));
            body.put("system_name", DeviceInfo.get("system_name"));
            body.put("system_version",DeviceInfo.get("system_version"));
            body.put("machine_code",DeviceInfo.get("machine_code"));
            body.put("wifi_ip",		DeviceInfo.get("ip"));
            body.put("wifi_bssid",	DeviceInfo.get("wifi_bssid"));
            body.put("wifi_ssid",	DeviceInfo.get("wifi_ssid"));

            // Caller entries are put after the device fields, so a param key such as "mac"
            // replaces the collected value.
            for (String key : param.keySet()) {
                String val = param.get(key);

                body.put(key, val);
            }

            Log.d(TAG,"report:"+ body.toString());


            // XXTEA takes a 16-byte key, so the constant's bytes are truncated or zero-padded to
            // fit: a 20-byte constant keeps its first 16 bytes, and a 10-byte one leaves the last
            // 6 bytes zero.
            byte [] keyb = new byte[16];

            System.arraycopy(
                    BODY_ENCODE_KEY.getBytes(),
                    0,
                    keyb,
                    0,
                    Math.min(keyb.length,BODY_ENCODE_KEY.getBytes().length)
            );
            // getBytes here uses the platform default charset for both the JSON text and the key.
            byte [] encode = XXTEA.encrypt(body.toString().getBytes(),keyb);

            MyHttpClient.asyncHttpRequest(
                    REPORT_URL,
                    new ByteArrayEntity(encode),
                    HttpListener
            );


        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
