/*
 * On click, switches the sign button text to the signing string and submits the sign task through
 * RecommendSignPanel.startSign.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

import com.nd.android.pandareader_ssj.R;

final class SignClickListener implements View.OnClickListener {
   final RecommendSignPanel panel;

   SignClickListener(RecommendSignPanel panel) {
      this.panel = panel;
   }

   @Override
   public final void onClick(View view) {
      if(this.panel.signButton != null) {
         this.panel.signButton.setText(R.string.comment_signing);
      }

      RecommendSignPanel.startSign(this.panel);
   }
}
