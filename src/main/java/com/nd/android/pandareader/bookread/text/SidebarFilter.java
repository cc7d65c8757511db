/*
 * Activity filter that accepts only non-null SidebarActivity instances; the stored activity field
 * plays no part in accept.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.ActivityFilter;

final class SidebarFilter implements ActivityFilter {
   final TextViewerActivity activity;

   SidebarFilter(TextViewerActivity activity) {
      this.activity = activity;
   }

   @Override
   public final boolean accept(BaseActivity baseActivity) {
      return baseActivity != null && baseActivity instanceof SidebarActivity;
   }
}
