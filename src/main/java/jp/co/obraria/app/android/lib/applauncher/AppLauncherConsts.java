/*
 * Holds the launcher type enum and the user agent string, which stays null until
 * AppLauncher.setUserAgent runs.
 */
package jp.co.obraria.app.android.lib.applauncher;

public class AppLauncherConsts {
	public enum LAUNCHER_TYPE { list }

	private static String sUserAgent;

	/** The WebView user agent kept by {@link AppLauncher#setUserAgent}. */
	public static String getUserAgent() {
		return sUserAgent;
	}

	static void setUserAgent(String userAgent) {
		sUserAgent = userAgent;
	}
}
