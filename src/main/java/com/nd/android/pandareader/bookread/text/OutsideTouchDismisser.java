/*
 * Hides the control panel when a touch ends outside the endRecommend_main child of controlPanel,
 * and consumes every touch event.
 */
package com.nd.android.pandareader.bookread.text;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.nd.android.pandareader_ssj.R;

final class OutsideTouchDismisser implements View.OnTouchListener {
   final TextViewerActivity activity;

   OutsideTouchDismisser(TextViewerActivity activity) {
      this.activity = activity;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      // The check runs once per gesture, after the finger lifts.
      if(event.getAction() == MotionEvent.ACTION_UP) {
         Rect hitRect = new Rect();
         this.activity.controlPanel.findViewById(R.id.endRecommend_main).getHitRect(hitRect);
         // A release inside the child's hit rectangle keeps the panel open.
         if(!hitRect.contains((int)event.getX(), (int)event.getY())) {
            this.activity.hideControlPanel();
         }
      }

      // Returning true for every action, ACTION_DOWN included, keeps the view receiving the
      // gesture through to ACTION_UP.
      return true;
   }
}
