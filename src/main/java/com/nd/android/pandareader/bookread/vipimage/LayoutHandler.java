/*
 * Builds the reading screen when its message arrives. It hands the VipImage's page list, source
 * bitmap and bitmap cache to its ImageView, draws the first three pages and shows that view. It
 * then inflates the toolbar and the two hint bars, overlays them at full width, hides the toolbar
 * and calls loadImages.
 */
package com.nd.android.pandareader.bookread.vipimage;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nd.android.pandareader_ssj.R;

final class LayoutHandler extends Handler
{
  LayoutHandler(VipImage vipImage)
  {
    this.vipImage = vipImage;
  }

  @Override
  public final void handleMessage(Message message)
  {
    this.vipImage.imageView.setList(this.vipImage.pageItems);
    this.vipImage.imageView.setBitmap(this.vipImage.pageBitmap);
    this.vipImage.imageView.setTempBitmap(this.vipImage.bitmapCache);
    // initPages reads the list and bitmaps, so the three setters must run before it.
    this.vipImage.imageView.initPages();
    this.vipImage.setContentView(this.vipImage.imageView);

    LayoutInflater inflater = (LayoutInflater)this.vipImage.getSystemService("layout_inflater");
    this.vipImage.menuLayout = ((RelativeLayout)inflater.inflate(R.layout.vipimage_toolbar, null));
    this.vipImage.jumpTopView = inflater.inflate(R.layout.hintbar_head, null);
    this.vipImage.jumpBottomView = inflater.inflate(R.layout.hintbar_end, null);
    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    this.vipImage.menuLocked = false;
    this.vipImage.addContentView(this.vipImage.menuLayout, layoutParams);
    this.vipImage.addContentView(this.vipImage.jumpTopView, layoutParams);
    this.vipImage.addContentView(this.vipImage.jumpBottomView, layoutParams);
    // Starts hidden; the touch listener toggles it by checking for INVISIBLE.
    this.vipImage.menuLayout.setVisibility(View.INVISIBLE);
    this.vipImage.loadImages();
  }

  final VipImage vipImage;
}
