package com.nd.android.pandareader.common;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.nd.android.pandareader.common.log.TempLogWriter;

/**
 * Treats Back the same as Cancel: it returns result 0 and writes log 62.
 */
final class ResultBackKeyListener
  implements DialogInterface.OnKeyListener
{
  final ZineDialogActivity activity;

  ResultBackKeyListener(ZineDialogActivity paramZineDialogActivity)
  {
    this.activity = paramZineDialogActivity;
  }

  @Override
  public final boolean onKey(DialogInterface paramDialogInterface, int paramInt, KeyEvent paramKeyEvent)
  {
    // Key code 4 is Back and action 0 is key down, so the body runs once per press.
    if ((paramInt == 4) && (paramKeyEvent.getAction() == 0))
    {
      this.activity.setResult(0);
      if (this.activity.logEnabled)
        TempLogWriter.appendLogLine(62);
      paramDialogInterface.dismiss();
      this.activity.finish();
    }
    return false;
  }
}
