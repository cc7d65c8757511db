/*
 * Activity filter that accepts an activity only when it is a SynopsisActivity; null is rejected,
 * and the stored reader activity plays no part in the test.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookshelf.synopsis.SynopsisActivity;
import com.nd.android.pandareader.common.ActivityFilter;

final class SynopsisFilter implements ActivityFilter {
   final TextViewerActivity activity;

   SynopsisFilter(TextViewerActivity activity) {
      this.activity = activity;
   }

   @Override
   public final boolean accept(BaseActivity baseActivity) {
      return baseActivity != null && baseActivity instanceof SynopsisActivity;
   }
}
