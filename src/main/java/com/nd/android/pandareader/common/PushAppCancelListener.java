/*
 * Cancel button handler for the push-app dialog: it forces the dialog's showing flag on, then
 * dismisses the dialog and finishes the owning activity.
 */
package com.nd.android.pandareader.common;

import android.content.DialogInterface;

import java.lang.reflect.Field;

final class PushAppCancelListener implements DialogInterface.OnClickListener
{
  
  final PushAppDialogActivity activity;

  PushAppCancelListener(PushAppDialogActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
      try {
        // Sets Dialog's private mShowing, reached through the superclass of the dialog's class, to
        // true so the dismiss below runs; a lookup failure is only printed.
        Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
        field.setAccessible(true);
        field.set(dialog, true);
      }
      catch(Exception e) {
        e.printStackTrace();
      }
      
    dialog.dismiss();
    activity.finish();    
  }
}
