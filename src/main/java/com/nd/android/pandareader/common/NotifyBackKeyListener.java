package com.nd.android.pandareader.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.zone.PushItem;
import com.nd.android.pandareader.zone.VersionCheckThread;
import com.nd.android.pandareader_ssj.R;

import java.lang.reflect.Field;

/**
 * Back-key handler that does the same work as the OK listener.
 */
final class NotifyBackKeyListener
  implements DialogInterface.OnKeyListener
{
  final ZineDialogActivity activity;

  NotifyBackKeyListener(ZineDialogActivity paramZineDialogActivity)
  {
    this.activity = paramZineDialogActivity;
  }

  @Override
  public final boolean onKey(DialogInterface paramDialogInterface, int paramInt, KeyEvent paramKeyEvent)
  {
    // Only the key down of Back counts, so the body runs once per press and
    // not again on key up.
    if ((paramInt == KeyEvent.KEYCODE_BACK) && (paramKeyEvent.getAction() == KeyEvent.ACTION_DOWN))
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
        localIntent.putExtra("PushItemId", this.activity.getIntent().getExtras().getInt("PushItemId"));
        localIntent.putExtra("dialogContent", this.activity.getIntent().getExtras().getString("dialogContent"));
        localIntent.putExtra("lastVersionUrl", this.activity.getIntent().getExtras().getString("lastVersionUrl"));
        PendingIntent localPendingIntent = PendingIntent.getActivity(this.activity.context, 0, localIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        localNotification.setLatestEventInfo(this.activity.context, ((PushItem)VersionCheckThread.pendingUpdates.get(0)).getTitle(), this.activity.getString(R.string.push_hint), localPendingIntent);
        // 0x10 is FLAG_AUTO_CANCEL and 1 below is DEFAULT_SOUND.
        localNotification.flags = (0x10 | localNotification.flags);
        localNotification.defaults = (1 | localNotification.defaults);
        localNotificationManager.notify(AppConfig.notificationId, localNotification);
      }
      paramDialogInterface.dismiss();
      this.activity.finish();
    }
    // Returns false, so the event is not consumed even after the dialog has been dismissed.
    return false;
  }
}
