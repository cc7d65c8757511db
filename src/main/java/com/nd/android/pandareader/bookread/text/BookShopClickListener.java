/*
 * Click handler that opens the home activity on its "BOOK_SHOP" target, then finishes the reader
 * activity it was built with.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

import com.nd.android.pandareader.util.ReaderUtils;

final class BookShopClickListener implements View.OnClickListener {
   final TextViewerActivity activity;

   BookShopClickListener(TextViewerActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      ReaderUtils.openHomeActivity(this.activity, "BOOK_SHOP");
      this.activity.finish();
   }
}
