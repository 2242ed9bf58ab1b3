/*
 * Stand-in for the sound decryption library (not rebuilt here). The encrypted sound files stay
 * encoded: there is no decoder, so loading always fails (the bridges then report initError 2).
 */
package jp.co.obraria.app.android.lib.crypt;

import android.media.MediaPlayer;
import android.util.Log;

public class CYDecrypt {
	public static final String TAG = "CYDecrypt";

	public MediaPlayer CYLoadMediaPlayFromEncrypted(String path) throws Exception {
		Log.i(TAG, "CYLoadMediaPlayFromEncrypted " + path);
		throw new Exception("decryption is not available");
	}
}
