/*
 * A path helper for the app's folder on external storage.
 */
package jp.co.obraria.app.android.lib.commons.file;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtil {

	/**
	 * The app's folder on external storage (Android/data/&lt;package&gt;), made when create is true.
	 */
	public static String getExternalStoragePackageDataDir(Context context, boolean create) {
		File dir = new File(Environment.getExternalStorageDirectory(),
				"Android" + File.separator + "data" + File.separator + context.getPackageName());
		if (create && !dir.exists()) {
			dir.mkdirs();
		}
		// For example, package com.example.app gives <external
		// storage>/Android/data/com.example.app. The path is returned even when create is false or
		// mkdirs fails.
		return dir.getAbsolutePath();
	}
}
