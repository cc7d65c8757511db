/*
 * Callback for the request sent by RecommendSignPanel.loadRecommend. While a load runs, the
 * panel's waiting view shows and the replace button is disabled; success and failure both hide the
 * waiting view and re-enable the button. A result with code "0" and a non-empty item list becomes
 * the panel's books and is drawn. An empty list shows a "none" message, and any other result or a
 * failure falls back to showError with the default text.
 */
package com.nd.android.pandareader.bookread.text;

import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader_ssj.R;

import java.util.ArrayList;

final class RecommendLoadListener implements ResultCallback {
   final RecommendSignPanel panel;

   RecommendLoadListener(RecommendSignPanel panel) {
      this.panel = panel;
   }

   @Override
   public final synchronized void onStart() {
      this.panel.showWaiting();
      if(this.panel.replaceButton != null) {
         this.panel.replaceButton.setEnabled(false);
      }

   }

   @Override
   public final synchronized void onSuccess(LoadResult result) {
      this.panel.hideWaiting();
      if(this.panel.replaceButton != null) {
         this.panel.replaceButton.setEnabled(true);
      }

      if(result != null && !TextUtils.isEmpty(result.getCode()) && "0".equals(result.getCode())) {
         if(result.getItems() != null && !result.getItems().isEmpty()) {
            // pageIndex only advances when books arrive, so the next request asks for the
            // following page; an empty or failed load repeats the same page.
            this.panel.pageIndex = this.panel.pageIndex + 1;
            this.panel.books = (ArrayList)result.getItems();
            this.panel.showBooks();
         } else {
            this.panel.showError(ApplicationInit.appContext.getString(R.string.shakeshare_none_random));
         }
      } else {
         this.panel.showError((String)null);
      }
   }

   @Override
   public final synchronized void onFail() {
      this.panel.hideWaiting();
      if(this.panel.replaceButton != null) {
         this.panel.replaceButton.setEnabled(true);
      }

      this.panel.showError((String)null);
   }
}
