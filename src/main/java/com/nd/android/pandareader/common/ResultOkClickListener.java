package com.nd.android.pandareader.common;

import android.content.DialogInterface;

import com.nd.android.pandareader.common.log.TempLogWriter;

/**
 * Positive button that hands RESULT_OK (-1) and the activity's own intent back to the caller.
 */
final class ResultOkClickListener
  implements DialogInterface.OnClickListener
{
  final ZineDialogActivity activity;

  ResultOkClickListener(ZineDialogActivity paramZineDialogActivity)
  {
    this.activity = paramZineDialogActivity;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.activity.setResult(-1, this.activity.getIntent());
    if (this.activity.logEnabled)
      TempLogWriter.appendLogLine(61);
    paramDialogInterface.dismiss();
    this.activity.finish();
  }
}
