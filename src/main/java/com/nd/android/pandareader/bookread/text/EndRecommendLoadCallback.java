/*
 * Receives the results of the book search started by page 0 of EndRecommendPagerAdapter and
 * toggles the three panes of the activity's galleryRoot. onRefresh shows only the loading pane,
 * and onDataLoaded stores the list, then shows either the gallery or the empty pane.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;
import com.nd.android.pandareader_ssj.R;

import java.util.ArrayList;

final class EndRecommendLoadCallback implements RewardListener {
   final EndRecommendPagerAdapter pager;

   EndRecommendLoadCallback(EndRecommendPagerAdapter pager) {
      this.pager = pager;
   }

   @Override
   public final void onRefresh() {
      this.pager.activity.galleryRoot.findViewById(R.id.loading).setVisibility(View.VISIBLE);
      this.pager.activity.galleryRoot.findViewById(R.id.layout_gallery).setVisibility(View.INVISIBLE);
      this.pager.activity.galleryRoot.findViewById(R.id.layout_none).setVisibility(View.GONE);
   }

   @Override
   public final void onDataLoaded(ArrayList list) {
      // A null list keeps whatever bookmarkList2 already held, so an earlier result can still be
      // shown.
      if(list != null) {
         this.pager.activity.bookmarkList2 = list;
      }

      this.pager.activity.galleryRoot.findViewById(R.id.loading).setVisibility(View.GONE);
      if(this.pager.activity.bookmarkList2 != null && this.pager.activity.bookmarkList2.size() > 0) {
         this.pager.activity.galleryRoot.findViewById(R.id.layout_gallery).setVisibility(View.VISIBLE);
         TextViewerActivity.setupChapterGallery(this.pager.activity);
      } else {
         this.pager.activity.galleryRoot.findViewById(R.id.layout_none).setVisibility(View.VISIBLE);
      }

      // Cleared on every outcome, so the auto page turn flag lasts only until the first load
      // finishes.
      this.pager.activity.isAutoPageTurn = false;
   }
}
