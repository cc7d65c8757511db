/*
 * Refreshes account labels on the share settings screen from messages: what 0 fills the Sina user
 * label and what 1 the Sohu label with the name from ShareAccountHelper, then makes the label
 * visible.
 */
package com.nd.android.pandareader.share;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.nd.android.pandareader.share.platform.ShareAccountHelper;

final class ShareSetHandler extends Handler
{
    
  ShareSetHandler(ShareSetActivity shareSetActivity)
  {
    activity = shareSetActivity;
  }
  
  public final void handleMessage(Message message)
  {
      switch (message.what) {
      case 0:
          // The label may still be null, so the update is skipped instead of failing; message
          // codes other than 0 and 1 are ignored.
          if (activity.sinaUser != null) {
              activity.sinaUser.setText(ShareAccountHelper.getSinaUserName(activity));
              activity.sinaUser.setVisibility(View.VISIBLE);
          }
          break;
      case 1:
          if (activity.sohuUser != null) {
              activity.sohuUser.setText(ShareAccountHelper.getSohuUserName(activity));
              activity.sohuUser.setVisibility(View.VISIBLE);
          }
          break;
      }
  }
  
  private final ShareSetActivity activity;
}
