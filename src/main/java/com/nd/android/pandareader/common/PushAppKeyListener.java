/*
 * Back-key handler for the push-app dialog that closes both the dialog and its activity.
 */
package com.nd.android.pandareader.common;

import android.content.DialogInterface;
import android.view.KeyEvent;

import java.lang.reflect.Field;

final class PushAppKeyListener implements DialogInterface.OnKeyListener
{
  final PushAppDialogActivity activity;

  PushAppKeyListener(PushAppDialogActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final boolean onKey(DialogInterface d, int keyCode, KeyEvent event)
  {
    // Only a back-key press acts: mShowing is forced true so dismiss runs, then the activity
    // finishes. Both paths return false, so the event is not consumed.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
        try {
          Field field = d.getClass().getSuperclass().getDeclaredField("mShowing");
          field.setAccessible(true);
          field.set(d, true);
        }
        catch(Exception e) {
          e.printStackTrace();
        }
        
      d.dismiss();
      activity.finish();    
      return false;
    }
    return false; // I have not consumed the event
  }
}
