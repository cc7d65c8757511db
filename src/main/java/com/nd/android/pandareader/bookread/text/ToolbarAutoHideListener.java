/*
 * Restarts a 2000 ms countdown on bookmarkHandler each time the gallery reports interaction. The
 * pending message 0 is removed and a fresh one posted, so the message fires only after 2 s without
 * interaction.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.common.widget.LeftLockedGallery.OnGalleryInteractionListener;

final class ToolbarAutoHideListener implements OnGalleryInteractionListener {
   final TextViewerActivity activity;

   ToolbarAutoHideListener(TextViewerActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onInteraction() {
      this.activity.bookmarkHandler.removeMessages(0);
      this.activity.bookmarkHandler.sendEmptyMessageDelayed(0, 2000L);
   }
}
