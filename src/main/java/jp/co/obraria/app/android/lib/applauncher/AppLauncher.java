/*
 * Shows a dialog of apps and opens the one picked. prepareSchemeData fills two static lists shared
 * by all instances, names and packages in the same index order. It must run before showLauncher,
 * which shows a blank view when the list is empty. onPause closes a dialog that is still showing,
 * so it does not outlive the paused activity.
 */
package jp.co.obraria.app.android.lib.applauncher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import jp.co.obraria.android.lib.social.R;
import jp.co.obraria.android.lib.social.Utilities;
import jp.co.obraria.app.android.lib.commons.log.DLog;
import jp.co.obraria.app.android.lib.commons.misc.PackageUtil;

/** Dialog listing the apps of assets/applauncher.json: installed ones are launched, others open their store page. */
public class AppLauncher {
	private static final String TAG = "AppLauncher";
	private static final List<String> sNames = new ArrayList<String>();
	private static final List<String> sPackages = new ArrayList<String>();

	private final Activity mActivity;
	private Dialog mDialog;

	public static void setUserAgent(Activity activity) {
		// Stores the default WebView user agent for AppLauncherConsts.getUserAgent. The setter
		// there is package-private, so this is the public way in.
		AppLauncherConsts.setUserAgent(WebSettings.getDefaultUserAgent(activity));
	}

	/** Loads the app list (entries {"name", "package"}) from assets/applauncher.json. */
	public static void prepareSchemeData(Activity activity, AppLauncherConsts.LAUNCHER_TYPE type, String param) {
		// The lists are cleared first, so a repeated call replaces the list; the type and param
		// arguments are not used. If the file is missing or malformed, the error is logged and any
		// entries read before it stay.
		sNames.clear();
		sPackages.clear();
		try {
			JSONArray apps = new JSONArray(Utilities.getAssetsFile(activity, "applauncher.json"));
			for (int i = 0; i < apps.length(); i++) {
				JSONObject app = apps.getJSONObject(i);
				sNames.add(app.getString("name"));
				sPackages.add(app.getString("package"));
			}
		} catch (Exception e) {
			DLog.e(TAG, e.toString());
		}
	}

	public AppLauncher(Activity activity, AppLauncherConsts.LAUNCHER_TYPE type, String param) {
		mActivity = activity;
	}

	public void onPause() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	public void onResume() {
		// Nothing to restore: the list is built each time the launcher is shown.
	}

	public void showLauncher() {
		// A new Dialog is made on every call, and the adapter gets its own copy of the names.
		mDialog = new Dialog(mActivity);
		mDialog.setContentView(R.layout.lib_launcher_main);
		ListView listView = (ListView) mDialog.findViewById(R.id.lib_launcher_listview);
		if (sNames.isEmpty()) {
			listView.setVisibility(View.GONE);
			mDialog.findViewById(R.id.lib_launcher_blank).setVisibility(View.VISIBLE);
		} else {
			listView.setAdapter(new ArrayAdapter<String>(mActivity, R.layout.lib_launcher_row,
					R.id.lib_launcher_row_item, new ArrayList<String>(sNames)));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String packageName = sPackages.get(position);
					// position indexes sPackages in the same order as the shown names.
					// getLaunchIntentForPackage returns null when the package is not installed or
					// has no launcher activity, which sends the user to the store page with no
					// referrer.
					Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage(packageName);
					if (intent != null) {
						mActivity.startActivity(intent);
					} else {
						PackageUtil.goMarket(mActivity, packageName, null);
					}
				}
			});
		}
		mDialog.show();
	}
}
