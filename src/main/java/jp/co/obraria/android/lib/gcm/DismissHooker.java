/*
 * The callback the GCM AgreementDialog runs after agreement; it is never run on decline.
 */
package jp.co.obraria.android.lib.gcm;

/**
 * Called once the terms-of-use dialog has been agreed to.
 */
public interface DismissHooker {
	void handleDismiss();
}
