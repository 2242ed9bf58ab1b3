/*
 * Encodes a string for use in URLs; value must not be null. For example, "ab" gives YWI=. + and /
 * become - and _, and the padding stays.
 */
package jp.co.obraria.app.android.lib.commons.security.popgate;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Codec {

	/** URL-safe Base64 (no wrap) of the UTF-8 bytes. */
	public static String encode(String value) {
		return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8),
				Base64.URL_SAFE | Base64.NO_WRAP);
	}
}
