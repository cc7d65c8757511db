/*
 * Click handler that closes the TextViewerActivity it was built with, whichever view was clicked.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

final class FinishOnClickListener implements View.OnClickListener {
   final TextViewerActivity activity;

   FinishOnClickListener(TextViewerActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      this.activity.finish();
   }
}
