/*
 * Builds and shows one guide right away through GuideManager.displayGuide, as posted to the UI
 * thread by GuideManager.showNow.
 */
package com.nd.android.pandareader.common.guide;

import android.app.Activity;

final class GuideShowRunnable implements Runnable {
   private final Activity activity;
   private final GuideStep guideType;
   private final GuideCallback listener;

   GuideShowRunnable(Activity activity, GuideStep guideType, GuideCallback listener) {
      this.activity = activity;
      this.guideType = guideType;
      this.listener = listener;
   }

   @Override
   public final void run() {
      GuideManager.displayGuide(this.activity, this.guideType, this.listener);
   }
}
