/*
 * Confirms the dialog: it returns RESULT_OK with the activity's own launching intent as data,
 * writes log entry 61 if logging is on, then dismisses the dialog and finishes.
 */
package com.nd.android.pandareader.common;

import android.app.Activity;
import android.content.DialogInterface;

import com.nd.android.pandareader.common.log.TempLogWriter;

final class ResultOkClickListener
  implements DialogInterface.OnClickListener
{
  final ZineDialogActivity activity;

  ResultOkClickListener(ZineDialogActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.activity.setResult(Activity.RESULT_OK, this.activity.getIntent());
    if (this.activity.logEnabled)
      TempLogWriter.appendLogLine(61);
    dialog.dismiss();
    this.activity.finish();
  }
}
