/*
 * Schedules a guide for display 100 ms later. GuideManager.showDelayed posts it to the UI thread,
 * where run creates a DelayedGuideHandler and sends it an empty delayed message.
 */
package com.nd.android.pandareader.common.guide;

import android.app.Activity;

final class GuideShowTask implements Runnable {
   private final int delayMillis = 100;
   private final Activity activity;
   private final GuideStep guideType;
   private final GuideCallback listener;

   GuideShowTask(Activity activity, GuideStep guideType, GuideCallback listener) {
      this.activity = activity;
      this.guideType = guideType;
      this.listener = listener;
   }

   @Override
   public final void run() {
      (new DelayedGuideHandler(this, this.activity, this.guideType, this.listener)).sendEmptyMessageDelayed(0, this.delayMillis);
   }
}
