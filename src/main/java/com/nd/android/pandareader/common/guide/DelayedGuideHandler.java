/*
 * Lets a guide be shown a short time after it is requested. The handler is created on the UI
 * thread by GuideShowTask, and any message it receives builds and shows the guide through
 * GuideManager.displayGuide.
 */
package com.nd.android.pandareader.common.guide;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

final class DelayedGuideHandler extends Handler {
   /**
    * The task that created and posted this handler.
    */
   final GuideShowTask task;
   private final Activity activity;
   private final GuideStep guideType;
   private final GuideCallback listener;

   DelayedGuideHandler(GuideShowTask task, Activity activity, GuideStep guideType, GuideCallback listener) {
      this.task = task;
      this.activity = activity;
      this.guideType = guideType;
      this.listener = listener;
   }

   @Override
   public final void handleMessage(Message message) {
      GuideManager.displayGuide(this.activity, this.guideType, this.listener);
   }
}
