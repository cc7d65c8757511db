package com.nd.android.pandareader.common;

import android.view.View;

import com.nd.android.pandareader.common.log.TempLogWriter;

final class ReZineCloseListener implements View.OnClickListener
{
  final ReZineDialogActivity activity;

  ReZineCloseListener(ReZineDialogActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v)
  {
    if (activity.updateRequired) {
      TempLogWriter.appendLogLine(62);
    }
    activity.finish();    
  }
}
