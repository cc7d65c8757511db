package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.common.widget.LeftLockedGallery.OnGalleryInteractionListener;

/**
 * Same debounce as the toolbar, applied to handler2 with a 2000 ms delay.
 */
final class SidebarAutoHideListener implements OnGalleryInteractionListener {
   final TextViewerActivity activity;

   SidebarAutoHideListener(TextViewerActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onInteraction() {
      this.activity.handler2.removeMessages(0);
      this.activity.handler2.sendEmptyMessageDelayed(0, 2000L);
   }
}
