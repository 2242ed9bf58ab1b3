/*
 * Keeps a list of handlers and passes the same context, id and map to each one.
 */
package jp.co.obraria.android.lib.social;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Hands every message to every registered handler, in the order they registered.
 */
public class MessageSender {
	private final List<MessageHandler> mHandlers = new ArrayList<MessageHandler>();

	public void registerHandler(MessageHandler handler) {
		mHandlers.add(handler);
	}

	public void notifyHandlers(Context context, int messageId, Map<String, String> itemMap) {
		// Iterates over a copy, so a handler may register another handler during dispatch without
		// a ConcurrentModificationException; the new handler gets only later messages. A handler
		// registered twice is called twice.
		for (MessageHandler handler : new ArrayList<MessageHandler>(mHandlers)) {
			handler.handleMessage(context, messageId, itemMap);
		}
	}
}
