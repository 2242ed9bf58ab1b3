/*
 * Static helpers shared by the social library: looking up the version name, building the
 * X-CY-IDENTIFY value, uploading app logs, finding the launch activity from manifest metadata,
 * reporting push-notification taps recorded in GCMUtilities flags, reading asset text, and making
 * random strings. Each network helper builds its own AsyncHttpClient and attaches an identity
 * header made from the current common user id. Most failures are recorded through
 * Consts.saveException and replaced by a fallback such as "1.0", MainActivity or null.
 */
package jp.co.obraria.android.lib.social;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.Set;

import jp.co.obraria.android.lib.gcm.GCMUtilities;
import jp.co.obraria.app.android.lib.applauncher.AppLauncherConsts;
import jp.co.obraria.app.android.lib.commons.http.AsyncHttpClient;
import jp.co.obraria.app.android.lib.commons.http.AsyncHttpResponseHandler;
import jp.co.obraria.app.android.lib.commons.http.RequestParams;
import jp.co.obraria.app.android.lib.commons.log.ApplicationLogManager;
import jp.co.obraria.app.android.lib.commons.log.DLog;
import jp.co.obraria.app.android.lib.commons.security.popgate.Codec;
import jp.co.obraria.app.android.lib.cybirdid.ObrariaCommonUserId;

import org.apache.http.Header;

@SuppressLint({"WorldReadableFiles", "WorldWriteableFiles"})
public class Utilities {
    // Reads versionName for this package; on any failure it saves and logs the exception and
    // returns "1.0", so callers always get a value.
    public static String getVersionName(Context context) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_ACTIVITIES)
                    .versionName;
        } catch (Exception e) {
            Consts.saveException(e);
            ApplicationLogManager.addLog(context, Consts.TAG_IAB,
                    "Utils#getVersionName() Exception: " + e.getMessage());
            versionName = "1.0";
        }
        return versionName;
    }

    // Joins the uuid and the local time to the second with "__". For example, uuid "abc" gives
    // "abc__" followed by a 14-digit yyyyMMddHHmmss stamp, and Codec encodes the whole string. The
    // formatter is created per call and uses the default time zone.
    public static String formatCyIdentify(final String uuid) {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        String td = df.format(new Timestamp((new Date()).getTime()));
        String cyID = uuid + "__" + td;

        return Codec.encode(cyID);
    }

    // Uploads every stored app log, as one Base64-encoded JSON string, in form parameter "q" to
    // Consts.LOG_API. A toast confirms success; a failure is silently ignored.
    public static void sendAppLog(final Context context) {
        String encodedString = ApplicationLogManager
                .getAllLogsJsonStringBase64Encoded(context);

        RequestParams requestParams = new RequestParams();
        requestParams.put("q", encodedString);

        String uuid = ObrariaCommonUserId.get(context);

        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setUserAgent(AppLauncherConsts.getUserAgent()
                + Consts.UA_SUFFIX + Utilities.getVersionName(context));
        httpClient.addHeader("X-CY-IDENTIFY",
                Utilities.formatCyIdentify(uuid));
        DLog.d(Consts.TAG, "ua:" + AppLauncherConsts.getUserAgent());

        DLog.d(Consts.TAG, "Consts.LOG_API: " + Consts.LOG_API);
        DLog.d(Consts.TAG, "encodedString: " + encodedString);
        httpClient.post(Consts.LOG_API, requestParams,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int responseCode,
                            Header[] responseHeaders, byte[] responseBody) {
                        DLog.d("SENDLOG_RESULT", "statusCode: " + responseCode);
                        DLog.d("SENDLOG_RESULT", "content: "
                                + new String(responseBody));

                        // The toast is the only visible result of the upload, and it is shown only
                        // on success.
                        Toast.makeText(context, R.string.lib_social_sent_applog,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            byte[] responseBody, Throwable error) {
                    }
                });
    }

    // Scans the application meta-data for a key equal to "custommainactivity", ignoring case, and
    // loads the class named by its string value. It falls back to MainActivity when there is no
    // meta-data, no such key, the package is not found, or the class does not load.
    public static Class<?> getMainActivityClass(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle != null) {
                Set<String> keys = bundle.keySet();
                for (String key : keys) {
                    if (key.equalsIgnoreCase("custommainactivity")) {
                        return Class.forName(bundle.getString(key));
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Consts.saveException(e);
            DLog.e(Consts.TAG, e.getMessage());
        } catch (ClassNotFoundException e) {
            Consts.saveException(e);
            DLog.e(Consts.TAG, e.getMessage());
        }
        return MainActivity.class;
    }

    // Does nothing unless GCMUtilities.IS_CUSTOM_PUSH is set. A custom-push button tap appends
    // "/2" to the check URL, and a push-bar tap appends "/1" to startCheckUrl. One call can send
    // up to three requests, because start, close and push-bar are checked independently.
    public static void sendPushInfo(final Context context) {
        if (GCMUtilities.IS_CUSTOM_PUSH) {
            // カスタムプッシュの確認が終わっている && 開始ボタン・終了ボタンのいづれかが押されていた場合
            // カスタムプッシュの開始or終了ボタンを押されたことを通知する
            if (GCMUtilities.CUSTOM_PUSH_VIEWED) {
                if (GCMUtilities.START_BUTTON_PUSHED) {
                    sendCheckCustomPushRequest(context,
                            GCMUtilities.NOTIFICATION_PARAM
                                    .getString("startCheckUrl") + "/2");
                }
                if (GCMUtilities.CLOSE_BUTTON_PUSHED) {
                    sendCheckCustomPushRequest(context,
                            GCMUtilities.NOTIFICATION_PARAM
                                    .getString("closeCheckUrl") + "/2");
                }
            }

            // 通常プッシュの開始を通知する
            if (GCMUtilities.PUSH_BAR_PUSHED) {
                sendCheckCustomPushRequest(context,
                        GCMUtilities.NOTIFICATION_PARAM
                                .getString("startCheckUrl") + "/1");
            }

            // analyseURLアクセスフラグをOffにしておく
            GCMUtilities.setAllAnalyseFlagOff();
        }
    }

    // httpParams is used as the full URL. The post carries no body parameters and no custom user
    // agent, and both response callbacks are empty, so the outcome is never observed.
    public static void sendCheckCustomPushRequest(final Context context,
            final String httpParams) {
        String uuid = ObrariaCommonUserId.get(context);

        // URL通知
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.addHeader("X-CY-IDENTIFY",
                Utilities.formatCyIdentify(uuid));
        httpClient.post(context, httpParams, null,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int responseCode,
                            Header[] responseHeaders, byte[] responseBody) {
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            byte[] responseBody, Throwable error) {
                    }
                });
    }

    // Reads an asset as text using the default charset, adding "\n" after every line. A two-line
    // file "a","b" gives "a\nb\n", an empty file gives "", and any failure gives null.
    public static String getAssetsFile(final Context context,
            final String filename) {
        InputStream is = null;
        BufferedReader br = null;
        String text = "";

        try {
            is = context.getAssets().open(filename);
            br = new BufferedReader(new InputStreamReader(is));
            String str;
            while ((str = br.readLine()) != null) {
                text += str + "\n";
            }
        } catch (Exception e) {
            Consts.saveException(e);
            text = null;
        } finally {
            // Both streams are closed; closing the reader after the stream can throw, and that is
            // only recorded.
            try {
                if (is != null) {
                    is.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (Exception e) {
                Consts.saveException(e);
            }
        }

        return text;
    }

    // Builds a string of strLength characters, each picked uniformly by SecureRandom from the 62
    // letters and digits. A length of 0 or less gives "". JsonUtils uses a length of 16 for its
    // request IV.
    public static String createRandomString(int strLength) {
        String randomStr = "";

        // 乱数のもとになる文字列
        String baseStr = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        // この文字列をchar型配列にする
        char[] baseStrChar = baseStr.toCharArray();

        Random r = new SecureRandom();

        for (int i = 0; i < strLength; i++) {
            // ランダムで0~61の文字をリターンしてくる
            int randomIndex = r.nextInt(baseStr.length());
            // 返ってきた値をchar型配列のインデックス番号として
            // 対象の文字を取得する。
            randomStr += String.valueOf(baseStrChar[randomIndex]);
        }

        return randomStr;
    }
}
