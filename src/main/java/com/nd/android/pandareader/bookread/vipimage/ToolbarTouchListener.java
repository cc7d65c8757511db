package com.nd.android.pandareader.bookread.vipimage;

import android.view.MotionEvent;
import android.view.View;

final class ToolbarTouchListener
  implements View.OnTouchListener
{
  ToolbarTouchListener(VipImage vipImage)
  {
    this.vipImage = vipImage;
  }

  /**
   * Any touch turns off auto-scroll. Returning false lets the event continue on to other handlers.
   */
  @Override
  public final boolean onTouch(View view, MotionEvent event)
  {
    this.vipImage.hintEnabled = false;
    // The toggle happens on release.
    if (event.getAction() == MotionEvent.ACTION_UP)
    {
      int y = (int)event.getY();
      // a tap in the middle third of the screen toggles the toolbar
      if ((y > this.vipImage.screenHeight / 3) && (y < this.vipImage.screenHeight * 2 / 3))
      {
        if (this.vipImage.menuLayout.getVisibility() == View.INVISIBLE)
        {
          this.vipImage.showControlPanel();
        }
        else this.vipImage.hideControlPanel();
      }

    }

    return false;
  }

  final VipImage vipImage;
}
