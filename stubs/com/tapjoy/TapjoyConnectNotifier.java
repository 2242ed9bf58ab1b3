/* Stand-in for the Tapjoy SDK's connect callback (not rebuilt here). */
package com.tapjoy;

public interface TapjoyConnectNotifier {
	void connectSuccess();

	void connectFail();
}
