/*
 * Runs the panel's delayed sign steps on the handler's thread. Message 9111001 animates today's
 * sign item, 9111002 slides the sign table out, and other messages fall through to Handler's
 * default.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;

final class SignHandler extends Handler {
   final RecommendSignPanel panel;

   SignHandler(RecommendSignPanel panel) {
      this.panel = panel;
   }

   @Override
   public final void handleMessage(Message message) {
      switch(message.what) {
      case 9111001:
         RecommendSignPanel.playSignAnimation(this.panel, this.panel.todayView, null);
         break;
      case 9111002:
         RecommendSignPanel.hideSignPanel(this.panel);
         break;
      default:
         super.handleMessage(message);
         break;
      }
   }
}
