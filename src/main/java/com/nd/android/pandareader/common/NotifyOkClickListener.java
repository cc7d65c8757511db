/*
 * Runs when the update dialog's button is clicked. After forcing the dialog's showing flag on, it
 * posts a notification for the first pending update if that update needs one, pointing back to the
 * dialog activity with the same extras, and then dismisses the dialog and finishes the activity,
 * step for step as the Back-key listener does.
 */
package com.nd.android.pandareader.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.zone.PushItem;
import com.nd.android.pandareader.zone.VersionCheckThread;
import com.nd.android.pandareader_ssj.R;

import java.lang.reflect.Field;

final class NotifyOkClickListener
  implements DialogInterface.OnClickListener
{
  final ZineDialogActivity activity;

  NotifyOkClickListener(ZineDialogActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    try
    {
      // Sets the dialog's private "mShowing" flag through reflection
      Field showingField = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
      showingField.setAccessible(true);
      showingField.set(dialog, Boolean.valueOf(true));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // Requires pendingUpdates to be non-empty; element 0 is the update that is described.
    if (((PushItem)VersionCheckThread.pendingUpdates.get(0)).needNotify())
    {
      NotificationManager manager = (NotificationManager)this.activity.context.getSystemService(Context.NOTIFICATION_SERVICE);
      Notification notification = new Notification(R.drawable.icon, ((PushItem)VersionCheckThread.pendingUpdates.get(0)).getTitle(), System.currentTimeMillis());
      Intent intent = new Intent(this.activity.context, ZineDialogActivity.class);
      // Copies PushItemId, dialogContent and lastVersionUrl from the launching intent, so a tap on
      // the notification reopens the same dialog.
      intent.putExtra("PushItemId", this.activity.getIntent().getExtras().getInt("PushItemId"));
      intent.putExtra("dialogContent", this.activity.getIntent().getExtras().getString("dialogContent"));
      intent.putExtra("lastVersionUrl", this.activity.getIntent().getExtras().getString("lastVersionUrl"));
      PendingIntent pendingIntent = PendingIntent.getActivity(this.activity.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
      notification.setLatestEventInfo(this.activity.context, ((PushItem)VersionCheckThread.pendingUpdates.get(0)).getTitle(), this.activity.getString(R.string.push_hint), pendingIntent);
      // The notification clears itself when it is tapped.
      notification.flags = (Notification.FLAG_AUTO_CANCEL | notification.flags);
      notification.defaults = (Notification.DEFAULT_SOUND | notification.defaults);
      // Posting under the shared notificationId replaces any earlier notification with that id.
      manager.notify(AppConfig.notificationId, notification);
    }
    dialog.dismiss();
    this.activity.finish();
  }
}
