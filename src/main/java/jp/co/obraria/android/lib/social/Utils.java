/*
 * Static helpers for the social library. They read the app's version name, build the encoded
 * X-CY-IDENTIFY header value, post the collected application log and push-analysis hits to a
 * server, and choose which activity class to launch. Each POST helper builds a fresh
 * AsyncHttpClient whose identity header comes from formatCyIdentify over the common user id, so
 * every request carries a new timestamp. sendPushInfo reads and then clears the analysis flags
 * held in GCMUtilities, so it must run after those flags are set, and it reports each set of taps
 * once.
 */
package jp.co.obraria.android.lib.social;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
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

@SuppressLint({ "WorldReadableFiles", "WorldWriteableFiles" })
public class Utils {

	/**
	 * Get versionName registered in Android Manifest
	 * 
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context) {
		// Returned when the package lookup throws; the failure is also recorded through Consts and
		// the application log rather than rethrown.
		String versionName = "1.0";
		try {
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(),
					PackageManager.GET_ACTIVITIES).versionName;
		} catch (Exception e) {
			Consts.saveException(e);
			ApplicationLogManager.addLog(context, Consts.TAG_IAB,
					"Utils#getVersionName() Exception: " + e.getMessage());
		}
		return versionName;
	}

	/**
	 * Get uuid + timestamps
	 * 
	 * @param uuid
	 * @return
	 */
	public static String formatCyIdentify(String uuid) {
		// The pattern yields 14 digits from year down to second in the device's default time zone,
		// so the text handed to Codec.encode is the uuid, two underscores, then that stamp, e.g.
		// "abc" becomes "abc__" followed by 14 digits.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String timeStamp = formatter.format(new Timestamp(new Date().getTime()));
		String cyID = uuid + "__" + timeStamp;
		return Codec.encode(cyID);
	}

	/**
	 * Send app log information to server.
	 * 
	 * @param context
	 */
	public static void sendAppLog(final Context context) {
		// The whole log set goes out as the single form field "q". The user agent is the
		// launcher's agent plus Consts.UA_SUFFIX plus this app's version name.
		final String encodedString = ApplicationLogManager.getAllLogsJsonStringBase64Encoded(context);
		RequestParams params = new RequestParams();
		params.put("q", encodedString);
		String uuid = ObrariaCommonUserId.get(context);
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setUserAgent(AppLauncherConsts.getUserAgent() + Consts.UA_SUFFIX + Utils.getVersionName(context));
		httpClient.addHeader("X-CY-IDENTIFY", Utils.formatCyIdentify(uuid));
		DLog.d(Consts.TAG, "ua:" + AppLauncherConsts.getUserAgent());
		DLog.d(Consts.TAG, "Consts.LOG_API: " + Consts.LOG_API);
		DLog.d(Consts.TAG, "encodedString: " + encodedString);
		httpClient.post(Consts.LOG_API, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] content) {
				DLog.d("SENDLOG_RESULT","statusCode: " + statusCode);
				DLog.d("SENDLOG_RESULT","content: " + new String(content));
				// Runs as the response callback and shows a short confirmation toast; onFailure
				// shows nothing.
				Toast.makeText(context, R.string.lib_social_sent_applog, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable throwable) {
			}

		});
	}

	/**
	 * Get MainActivity class
	 * 
	 * @param context
	 * @return Activity in Android Manifest
	 */
	public static Class<?> getMainActivityClass(Context context) {
		try {
			// Looks for a meta-data key equal to "custommainactivity" ignoring case and loads the
			// class named by its string value. With no meta-data, no such key, an unknown package
			// or an unloadable class name, MainActivity is returned instead.
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
			if(metaData != null) {
				Set<String> keySet = metaData.keySet();
				for (String key : keySet) {
					if(key.equalsIgnoreCase("custommainactivity")) {
						return Class.forName(metaData.getString(key));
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

	public static void sendPushInfo(Context context) {
		// Nothing is sent unless the last notification was a custom push. Start and close taps are
		// reported with suffix "/2" and may both go out in one call, while a tap on the push bar
		// goes to the start URL with suffix "/1". All flags are cleared afterwards, so a second
		// call sends nothing until they are set again.
		if (GCMUtilities.IS_CUSTOM_PUSH) {
			if (GCMUtilities.CUSTOM_PUSH_VIEWED) {
				if (GCMUtilities.START_BUTTON_PUSHED) {
					//CALL REQUEST FOR START
					Utils.sendCheckCustomPushRequest(context, GCMUtilities.NOTIFICATION_PARAM.getString("startCheckUrl") + "/2");

				}
				if (GCMUtilities.CLOSE_BUTTON_PUSHED) {
					//CALL REQUEST FOR CLOSE
					Utils.sendCheckCustomPushRequest(context, GCMUtilities.NOTIFICATION_PARAM.getString("closeCheckUrl") + "/2");
				}
			}
			if (GCMUtilities.PUSH_BAR_PUSHED) {
				//CALL REQUEST FOR PUSH BAR
				Utils.sendCheckCustomPushRequest(context, GCMUtilities.NOTIFICATION_PARAM.getString("startCheckUrl") + "/1");
			}
			GCMUtilities.setAllAnalyseFlagOff();
		}
	}
	
	/**
	 * Send push history
	 * 
	 * @param context
	 * @param url : URL Parameter
	 */
	public static void sendCheckCustomPushRequest(Context context, String url) {
		// Posts with no body, so only the X-CY-IDENTIFY header identifies the user; neither the
		// response nor a failure is examined.
		final String uuid = ObrariaCommonUserId.get(context);
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("X-CY-IDENTIFY", Utils.formatCyIdentify(uuid));
		client.post(context, url, null, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] content) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable throwable) {
			}

		});
	}
	
}
