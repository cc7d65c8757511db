/*
 * Treats a Back press on the dialog like the cancel button: it sets RESULT_CANCELED, writes log
 * entry 62 when logging is enabled, dismisses the dialog and finishes the activity.
 */
package com.nd.android.pandareader.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.nd.android.pandareader.common.log.TempLogWriter;

final class ResultBackKeyListener
  implements DialogInterface.OnKeyListener
{
  final ZineDialogActivity activity;

  ResultBackKeyListener(ZineDialogActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
  {
    // Only the key down of Back counts, so the body runs once per press.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))
    {
      this.activity.setResult(Activity.RESULT_CANCELED);
      if (this.activity.logEnabled)
        TempLogWriter.appendLogLine(62);
      dialog.dismiss();
      this.activity.finish();
    }
    // Returns false even after handling Back, so the event is not reported as consumed.
    return false;
  }
}
