/*
 * Reloads the panel's recommendations when the clicked view is the replace button; clicks from
 * other ids are ignored.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

import com.nd.android.pandareader_ssj.R;

final class RefreshClickListener implements View.OnClickListener {
   final RecommendSignPanel panel;

   RefreshClickListener(RecommendSignPanel panel) {
      this.panel = panel;
   }

   @Override
   public final void onClick(View view) {
      switch(view.getId()) {
      case R.id.replace:
         this.panel.loadRecommend();
         break;
      default:
         break;
      }
   }
}
