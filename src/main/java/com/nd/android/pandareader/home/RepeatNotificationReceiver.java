/*
 * Posts a reminder notification when the broadcast carries a non-zero "notification_flag" extra.
 * Notification id 1236 is cancelled first and then reused, so at most one reminder shows. The
 * notification uses a custom layout with the app icon and reminder text, and tapping it starts
 * Pandareader as the launcher entry point.
 */
package com.nd.android.pandareader.home;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.nd.android.pandareader_ssj.R;

public class RepeatNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctx, Intent intent) {
		int id = intent.getIntExtra("notification_flag", 0);
		if(id == 0)
			return;
		
        NotificationManager manager = (NotificationManager) ctx
			.getSystemService(Context.NOTIFICATION_SERVICE);

		// replace any earlier reminder
        manager.cancel(1236);
		
		Notification noti = new Notification();
		noti.icon = R.drawable.icon;
		noti.tickerText = ctx.getString(R.string.local_notification_text);
		// Auto cancel removes the notification when tapped; insistent keeps its alert sound
		// repeating until the user responds.
		noti.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
		
		RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.local_notification_layout);
		views.setImageViewResource(R.id.image, R.drawable.icon);
        views.setTextViewText(R.id.text,
                ctx.getString(R.string.local_notification_text).toString());
        noti.contentView = views;

		Intent mainIntentClick = new Intent(Intent.ACTION_MAIN);
		mainIntentClick.addCategory(Intent.CATEGORY_LAUNCHER);
		mainIntentClick.setComponent(new ComponentName(ctx.getPackageName(),
                Pandareader.class.getName()));
		// NEW_TASK is needed because the start comes from a receiver context, not an activity.
		mainIntentClick.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		
		// Request code 0 and no flags mean the same pending intent is matched and reused on every
		// broadcast.
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
				mainIntentClick, 0);
		noti.contentIntent = contentIntent;
		
        manager.notify(1236, noti);
	}
}
