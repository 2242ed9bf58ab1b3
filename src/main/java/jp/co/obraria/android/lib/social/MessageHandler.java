/*
 * The callback for numbered messages, each carrying a string map of item values.
 */
package jp.co.obraria.android.lib.social;

import android.content.Context;

import java.util.Map;

/**
 * Receives the numbered messages that the library sends through MessageSender.
 */
public interface MessageHandler {
	void handleMessage(Context context, int messageId, Map<String, String> itemMap);
}
