/*
 * On each message, when hints are enabled, advances the VipImage's view. Page modes 0 and 1 scroll
 * by 2 pixels for a gradual scroll, and other modes scroll by a whole screen height.
 */
package com.nd.android.pandareader.bookread.vipimage;

import android.os.Handler;
import android.os.Message;

final class RefreshHandler extends Handler
{
  RefreshHandler(VipImage vipImage)
  {
    this.vipImage = vipImage;
  }

  @Override
  public final void handleMessage(Message message)
  {
    if (this.vipImage.hintEnabled)
    {
      if (VipImage.pageMode == 0 || VipImage.pageMode == 1) {
        this.vipImage.imageView.moveBy(2);
      }
      else
      {
        this.vipImage.imageView.moveBy(this.vipImage.screenHeight);
      }

    }
  }

  final VipImage vipImage;
}
