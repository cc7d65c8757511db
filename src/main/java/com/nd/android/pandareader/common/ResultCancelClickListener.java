/*
 * Closes the dialog activity with RESULT_CANCELED. It first writes log entry 62 when the
 * activity's logEnabled flag is set, then dismisses the dialog and finishes.
 */
package com.nd.android.pandareader.common;

import android.app.Activity;
import android.content.DialogInterface;

import com.nd.android.pandareader.common.log.TempLogWriter;

final class ResultCancelClickListener
  implements DialogInterface.OnClickListener
{
  final ZineDialogActivity activity;

  ResultCancelClickListener(ZineDialogActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.activity.setResult(Activity.RESULT_CANCELED);
    if (this.activity.logEnabled)
      TempLogWriter.appendLogLine(62);
    dialog.dismiss();
    this.activity.finish();
  }
}
