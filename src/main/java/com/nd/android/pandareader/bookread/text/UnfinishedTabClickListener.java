/*
 * Advances the activity's paged view to its next page on any click, whichever view was tapped.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

/**
 * Pages the paged view forward by one page.
 */
final class UnfinishedTabClickListener implements View.OnClickListener {
   final TextViewerActivity activity;

   UnfinishedTabClickListener(TextViewerActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      this.activity.pagedView.scrollToNext();
   }
}
