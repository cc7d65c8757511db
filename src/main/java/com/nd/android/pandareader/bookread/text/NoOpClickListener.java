/*
 * Click listener whose handler does nothing, so clicks on its view have no effect.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {
   final TextViewerActivity activity;

   NoOpClickListener(TextViewerActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
   }
}
