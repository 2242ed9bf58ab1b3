/*
 * On message 1, registers a daily alarm. It also hooks notification setting changes so that the
 * same alarm is switched on or off and the alarm list is saved.
 */
package jp.co.obraria.appli.android.twoqs;

import android.content.Context;

import java.util.Map;

import jp.co.obraria.android.lib.gcm.GCMUtilities;
import jp.co.obraria.android.lib.gcm.PrefsActivity;
import jp.co.obraria.android.lib.social.MessageHandler;
import jp.co.obraria.android.lib.social.MessageSender;
import jp.co.obraria.app.android.lib.commons.log.DLog;
import jp.co.obraria.app.android.lib.schedulednotification.AlarmStore;
import jp.co.obraria.app.android.lib.schedulednotification.Utils;

public class CustomizedHandler implements MessageHandler
{
	private  String TAG = "CustomizedHandler";

	public CustomizedHandler(MessageSender ms)
	{
		ms.registerHandler(this);
	}
	
	@Override
	public void handleMessage(final Context c, int messageId, Map<String, String> itemMap)
	{
		switch(messageId)
		{
		case 1:
			// 毎日のアラームを登録し、通知設定の変更に合わせて有効・無効を切り替える
			{
				AlarmStore.getInstance(c).createEverydayAlarm("物語券全回復アラートlafdsjsdak", "5張故事劵都已恢復", 5, 0);
				
				GCMUtilities.setCustomizedSettingsRunnable(new PrefsActivity.CustomizedSettingsHandler() {
					@Override
					public void handleSettingsChange(boolean enabled) {
						DLog.d(TAG, "#handleSettingsChange enabled = " + enabled);
						// The key is the md5 of the same literal passed as the first argument to
						// createEverydayAlarm above; changing one literal without the other makes
						// the keys differ.
						AlarmStore.getInstance(c).updateAlarm(Utils.md5("物語券全回復アラートlafdsjsdak"), enabled);
						AlarmStore.getInstance(c).saveAlarms();
					}
				});
			}
			break;
		}
	}
	
}
