/*
 * OK button handler for the push-app dialog: with a non-empty downloadUrl it requires mounted
 * external storage and then hands the URL to NdActionHelper; without a URL it just closes the
 * dialog and activity.
 */
package com.nd.android.pandareader.common;

import android.content.DialogInterface;
import android.widget.Toast;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.zone.ndaction.NdActionHelper;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareader_ssj.R;

import java.lang.reflect.Field;

final class PushAppOkListener implements DialogInterface.OnClickListener
{
  
  final PushAppDialogActivity activity;

  PushAppOkListener(PushAppDialogActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface d, int which)
  {
    String ndActionUrl = activity.downloadUrl;
    if(ndActionUrl != null && !ndActionUrl.equals("")) {
      // Without a storage card, mShowing is set false so the dialog's automatic dismissal after
      // the click is skipped and the dialog stays open beside the toast.
      if(!StoragePaths.isExternalMounted()) {
        try {
          Field field;
          field = d.getClass().getSuperclass().getDeclaredField("mShowing");
          field.setAccessible(true);
          field.set(d, false);
        }
        catch(Exception e) {
          e.printStackTrace();
        }

        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(activity, activity.getString(R.string.common_cardIsNotExist), Long.valueOf(1L).intValue()).show();
        return;
      }
      // Storage is present, so mShowing is forced true and the dismiss below takes effect.
      try {
        Field field;
        field = d.getClass().getSuperclass().getDeclaredField("mShowing");
        field.setAccessible(true);
        field.set(d, true);
      }
      catch(Exception e) {
        e.printStackTrace();
      }
      ApplicationInit.nightMode = true;
      NdActionHelper.create(activity).handleUrlFlag(ndActionUrl, false);
    }
    d.dismiss();
    activity.finish();    
  }
}
