/*
 * Dispatches messages for the shake-share activity: what 0 starts loading, what 1 refreshes the
 * shake count, and any other code goes to the base handler.
 */
package com.nd.android.pandareader.shakeshare;

import android.os.Handler;
import android.os.Message;

final class ActivityMessageHandler extends Handler
{
  final ShakeShareActivity activity;

  ActivityMessageHandler(ShakeShareActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void handleMessage(Message message)
  {
    switch (message.what)
    {
    default:
      super.handleMessage(message);
      return;
    case 0:
      ShakeShareActivity.startLoading(activity);
      return;
    // This case has no body, so it leaves the switch and reaches the refresh call below.
    case 1:
    }
    activity.refreshShakeCount();
  }
}
