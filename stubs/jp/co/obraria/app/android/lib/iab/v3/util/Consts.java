/*
 * Stand-in for the in-app billing library's settings (not rebuilt here): it only logs the debug
 * switch under the tag "IabUtilities".
 */
package jp.co.obraria.app.android.lib.iab.v3.util;

import android.util.Log;

public class Consts {
	public static void setDebugMode(boolean debug) {
		Log.i(IabUtilities.TAG, "setDebugMode " + debug);
	}
}
