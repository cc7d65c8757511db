package com.nd.android.pandareader.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;

import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.zone.PushItem;
import com.nd.android.pandareader.zone.VersionCheckThread;
import com.nd.android.pandareader_ssj.R;

import java.lang.reflect.Field;

/**
 * Click handler for the dialog's positive button. It may post a notification for the first pending
 * update and then always closes the dialog and finishes the activity.
 */
final class NotifyOkClickListener
  implements DialogInterface.OnClickListener
{
  final ZineDialogActivity activity;

  NotifyOkClickListener(ZineDialogActivity paramZineDialogActivity)
  {
    this.activity = paramZineDialogActivity;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    try
    {
      // Sets the dialog's private "mShowing" flag through reflection
      Field localField = paramDialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
      localField.setAccessible(true);
      localField.set(paramDialogInterface, Boolean.valueOf(true));
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    // Reads index 0 with no size check, so an empty pendingUpdates list throws here.
    if (((PushItem)VersionCheckThread.pendingUpdates.get(0)).needNotify())
    {
      NotificationManager localNotificationManager = (NotificationManager)this.activity.context.getSystemService("notification");
      Notification localNotification = new Notification(R.drawable.icon, ((PushItem)VersionCheckThread.pendingUpdates.get(0)).getTitle(), System.currentTimeMillis());
      Intent localIntent = new Intent(this.activity.context, ZineDialogActivity.class);
      // Copies the three extras back into the new intent so that tapping the notification reopens
      // this dialog with the same content. getExtras() must not be null.
      localIntent.putExtra("PushItemId", this.activity.getIntent().getExtras().getInt("PushItemId"));
      localIntent.putExtra("dialogContent", this.activity.getIntent().getExtras().getString("dialogContent"));
      localIntent.putExtra("lastVersionUrl", this.activity.getIntent().getExtras().getString("lastVersionUrl"));
      PendingIntent localPendingIntent = PendingIntent.getActivity(this.activity.context, 0, localIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      localNotification.setLatestEventInfo(this.activity.context, ((PushItem)VersionCheckThread.pendingUpdates.get(0)).getTitle(), this.activity.getString(R.string.push_hint), localPendingIntent);
      // 0x10 is FLAG_AUTO_CANCEL, so the notification clears itself when it is tapped.
      localNotification.flags = (0x10 | localNotification.flags);
      // 1 is DEFAULT_SOUND.
      localNotification.defaults = (1 | localNotification.defaults);
      // A fixed id makes each new notice replace the previous one instead of stacking.
      localNotificationManager.notify(AppConfig.notificationId, localNotification);
    }
    paramDialogInterface.dismiss();
    this.activity.finish();
  }
}
