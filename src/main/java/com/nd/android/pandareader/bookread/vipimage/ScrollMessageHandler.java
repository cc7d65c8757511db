/*
 * Turns the hint codes that ImageView.moveBy sends into VipImage calls: 1 end reached, 5 start
 * reached, -1 moved backward and -5 moved forward. Other codes are ignored.
 */
package com.nd.android.pandareader.bookread.vipimage;

import android.os.Handler;
import android.os.Message;

final class ScrollMessageHandler extends Handler
{
  ScrollMessageHandler(VipImage vipImage)
  {
    this.vipImage = vipImage;
  }

  @Override
  public final void handleMessage(Message message)
  {
    switch (message.what)
    {
    case 1:
      this.vipImage.onScrollEnd();
      break;

    case 5:
      this.vipImage.onScrollStart();
      break;

    case -1:
      this.vipImage.scrollBackward();
      break;

    case -5:
      this.vipImage.scrollForward();
    }
  }

  final VipImage vipImage;
}
