/*
 * Background scan for page 1 of the end-recommend pager, built on UnfinishedScanTask. onPreExecute
 * looks up the loading, gallery and empty panes inside bottomBar2, shows the loading pane and
 * clears the activity's unfinished-book list. onBooksFound appends each reported batch and reveals
 * the gallery, and onScanComplete settles the final pane. The view fields are set only in
 * onPreExecute, so the helpers tolerate nulls.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

import com.nd.android.pandareader.bookread.text.model.UnfinishedBook;
import com.nd.android.pandareader_ssj.R;

final class EndRecommendLoadTask extends UnfinishedScanTask {
   private View loadingView;
   private View galleryView;
   private View noneView;
   final EndRecommendPagerAdapter pager;

   EndRecommendLoadTask(EndRecommendPagerAdapter pager, String filePath, String bookId, int bookType) {
      super(filePath, bookId, bookType);
      this.pager = pager;
   }

   /**
    * Visibility changes only when it differs, so repeated batches do not set the same state again.
    */
   private void showGallery() {
      if(this.galleryView != null && this.galleryView.getVisibility() != View.VISIBLE) {
         this.galleryView.setVisibility(View.VISIBLE);
      }

   }

   private void hideLoading() {
      if(this.loadingView != null && this.loadingView.getVisibility() != View.GONE) {
         this.loadingView.setVisibility(View.GONE);
      }

   }

   @Override
   protected final void onScanComplete() {
      this.hideLoading();
      if(this.pager.activity.bookmarkList != null && this.pager.activity.bookmarkList.size() > 0) {
         this.showGallery();
         TextViewerActivity.setupGallery(this.pager.activity);
      } else {
         if(this.noneView != null && this.noneView.getVisibility() != View.VISIBLE) {
            this.noneView.setVisibility(View.VISIBLE);
         }

         // With no unfinished books and an auto page turn pending, control passes to
         // openEndRecommend with argument 0 before the flag is cleared below.
         if(this.pager.activity.isAutoPageTurn) {
            TextViewerActivity.openEndRecommend(this.pager.activity, 0);
         }
      }

      this.pager.activity.isAutoPageTurn = false;
   }

   @Override
   protected final void onBooksFound(UnfinishedBook... books) {
      // A null batch is ignored and leaves the loading pane in place.
      if(books != null) {
         this.hideLoading();
         this.showGallery();
         TextViewerActivity.addUnfinishedBooks(this.pager.activity, books);
      }

   }

   @Override
   public final void onPreExecute() {
      super.onPreExecute();
      this.loadingView = this.pager.activity.bottomBar2.findViewById(R.id.loading);
      this.loadingView.setVisibility(View.VISIBLE);
      this.galleryView = this.pager.activity.bottomBar2.findViewById(R.id.layout_gallery);
      this.galleryView.setVisibility(View.INVISIBLE);
      this.noneView = this.pager.activity.bottomBar2.findViewById(R.id.layout_none);
      this.noneView.setVisibility(View.GONE);
      // Clearing before the scan starts keeps results from a previous run out of the new list.
      TextViewerActivity.clearUnfinishedBooks(this.pager.activity);
   }
}
