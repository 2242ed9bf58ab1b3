/*
 * Receives the broadcasts that AlarmStore schedules and posts a notification from the title and
 * message extras; tapping it opens the app's launcher activity.
 */
package jp.co.obraria.app.android.lib.schedulednotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/** Shows the notification of a fired alarm; tapping it opens the app. */
public class AlarmReceiver extends BroadcastReceiver {
	private static final String CHANNEL_ID = "scheduled_notification";

	@Override
	public void onReceive(Context context, Intent intent) {
		String title = intent.getStringExtra(AlarmStore.EXTRA_TITLE);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Android 8.0 and later need a channel. Creating a channel whose id already exists
			// does not duplicate it, so this runs on every alarm.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getApplicationInfo().loadLabel(context.getPackageManager()),
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		builder.setSmallIcon(android.R.drawable.ic_popup_reminder)
				.setContentTitle(title)
				.setContentText(intent.getStringExtra(AlarmStore.EXTRA_MESSAGE))
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
		// The notification id comes from the title, so a later alarm with the same title replaces
		// the earlier notification. The title extra must be present.
		nm.notify(title.hashCode(), builder.build());
	}
}
