/*
 * Handler that exits the reader on every message it receives, whatever its what code or payload.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;

final class MainHandler extends Handler {
   final TextViewerActivity activity;

   MainHandler(TextViewerActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void handleMessage(Message message) {
      this.activity.exitReader();
   }
}
