/*
 * The notification settings screen, built from lib_gcm_prefs. When the user changes the customized
 * preference, the handler set through GCMUtilities.setCustomizedSettingsRunnable receives the new
 * value.
 */
package jp.co.obraria.android.lib.gcm;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import jp.co.obraria.android.lib.social.R;

/** Notification settings screen. */
public class PrefsActivity extends PreferenceActivity {

	public interface CustomizedSettingsHandler {
		void handleSettingsChange(boolean enabled);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.lib_gcm_prefs);
		findPreference(getString(R.string.LIB_GCM_PREF_KEY_CUSTOMIZEd)).setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						if (GCMUtilities.sCustomizedSettingsHandler != null) {
							// newValue must be a Boolean. Returning true below stores the change
							// even when no handler is registered.
							GCMUtilities.sCustomizedSettingsHandler.handleSettingsChange((Boolean) newValue);
						}
						return true;
					}
				});
	}
}
