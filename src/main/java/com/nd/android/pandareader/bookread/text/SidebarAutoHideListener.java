package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.common.widget.LeftLockedGallery.OnGalleryInteractionListener;

/**
 * Same debounce as the toolbar, applied to chapterHandler with a 2000 ms delay.
 */
final class SidebarAutoHideListener implements OnGalleryInteractionListener {
   final TextViewerActivity activity;

   SidebarAutoHideListener(TextViewerActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onInteraction() {
      this.activity.chapterHandler.removeMessages(0);
      this.activity.chapterHandler.sendEmptyMessageDelayed(0, 2000L);
   }
}
