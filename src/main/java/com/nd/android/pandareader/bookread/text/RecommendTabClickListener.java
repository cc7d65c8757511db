/*
 * Any click calls scrollToPrevious on the activity's pagedView, whatever view was clicked.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

/**
 * Pages the paged view back by one page.
 */
final class RecommendTabClickListener implements View.OnClickListener {
   final TextViewerActivity activity;

   RecommendTabClickListener(TextViewerActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      this.activity.pagedView.scrollToPrevious();
   }
}
