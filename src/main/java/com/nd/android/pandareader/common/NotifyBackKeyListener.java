/*
 * Handles a Back press on the update dialog. It forces the dialog's showing flag on, posts a
 * system notification for the first pending update when that update asks for one, and then
 * dismisses the dialog and finishes the activity. The notification's intent reopens the dialog
 * activity with the same three extras. The method returns false in every case, so the key is never
 * reported as consumed.
 */
package com.nd.android.pandareader.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.zone.PushItem;
import com.nd.android.pandareader.zone.VersionCheckThread;
import com.nd.android.pandareader_ssj.R;

import java.lang.reflect.Field;

final class NotifyBackKeyListener
  implements DialogInterface.OnKeyListener
{
  final ZineDialogActivity activity;

  NotifyBackKeyListener(ZineDialogActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
  {
    // Only the key down of Back counts, so the body runs once per press and
    // not again on key up.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))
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
      // Reads element 0 of pendingUpdates, so that list must hold at least one entry when Back is
      // pressed.
      if (((PushItem)VersionCheckThread.pendingUpdates.get(0)).needNotify())
      {
        NotificationManager manager = (NotificationManager)this.activity.context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.icon, ((PushItem)VersionCheckThread.pendingUpdates.get(0)).getTitle(), System.currentTimeMillis());
        Intent intent = new Intent(this.activity.context, ZineDialogActivity.class);
        // The extras come from the intent that started this activity, which must carry them.
        intent.putExtra("PushItemId", this.activity.getIntent().getExtras().getInt("PushItemId"));
        intent.putExtra("dialogContent", this.activity.getIntent().getExtras().getString("dialogContent"));
        intent.putExtra("lastVersionUrl", this.activity.getIntent().getExtras().getString("lastVersionUrl"));
        // Request code 0 with FLAG_UPDATE_CURRENT makes a later notification replace the extras of
        // an earlier pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this.activity.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(this.activity.context, ((PushItem)VersionCheckThread.pendingUpdates.get(0)).getTitle(), this.activity.getString(R.string.push_hint), pendingIntent);
        notification.flags = (Notification.FLAG_AUTO_CANCEL | notification.flags);
        notification.defaults = (Notification.DEFAULT_SOUND | notification.defaults);
        // A fixed notificationId means a new notification replaces the one already shown.
        manager.notify(AppConfig.notificationId, notification);
      }
      dialog.dismiss();
      this.activity.finish();
    }
    return false;
  }
}
