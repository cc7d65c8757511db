/*
 * Click listener with an empty handler; a click on its view changes nothing.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

final class PlaceholderClickListener implements View.OnClickListener {
   final TextViewerActivity activity;

   PlaceholderClickListener(TextViewerActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
   }
}
