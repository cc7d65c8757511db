/*
 * Touch listener that returns true for every event, so touches on its view are consumed there and
 * do nothing else.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.MotionEvent;
import android.view.View;

final class TouchConsumer implements View.OnTouchListener {
   final TextViewerActivity activity;

   TouchConsumer(TextViewerActivity activity) {
      this.activity = activity;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      return true;
   }
}
