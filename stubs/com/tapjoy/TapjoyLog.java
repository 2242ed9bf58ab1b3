/* Stand-in for the Tapjoy SDK's log switch (not rebuilt here): it logs under the tag "Tapjoy". */
package com.tapjoy;

import android.util.Log;

public class TapjoyLog {
	public static void enableLogging(boolean enable) {
		Log.i(TapjoyConnect.TAG, "enableLogging " + enable);
	}
}
