/*
 * Closes the popup of a guide that is still open and then tells that guide's callback which step
 * was dismissed; GuideManager.dismiss posts it to the activity's UI thread.
 */
package com.nd.android.pandareader.common.guide;

final class GuideDismissRunnable implements Runnable {
   private final GuideHolder holder;
   private final GuideStep guideType;

   GuideDismissRunnable(GuideHolder holder, GuideStep guideType) {
      this.holder = holder;
      this.guideType = guideType;
   }

   @Override
   public final void run() {
      // It does nothing when there is no holder or the holder already reports it is dismissed, so
      // the callback fires at most once for each run on an open guide.
      if(this.holder != null && !this.holder.isDismissed()) {
         try {
            this.holder.window.dismiss();
         } catch (Exception ignored) {
         }

         if(this.holder.callback != null) {
            this.holder.callback.onStepDismissed(this.guideType);
         }

      }
   }
}
