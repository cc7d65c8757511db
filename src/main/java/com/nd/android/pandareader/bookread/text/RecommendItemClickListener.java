/*
 * Opens the recommended book tapped in the page-0 gallery, taken from bookmarkList2 by position. A
 * non-null entry logs an analytics event and stops running NDZ contents for ".ndz" books. It then
 * opens the book's readUrl as an action or, when readUrl is empty, the book detail screen; a null
 * entry is ignored.
 */
package com.nd.android.pandareader.bookread.text;

import android.text.TextUtils;

import com.nd.android.pandareader.AnalyticsHelper;
import com.nd.android.pandareader.bookread.unzip.NDZContents;
import com.nd.android.pandareader.common.widget.LeftLockedGallery.OnGalleryItemClickListener;
import com.nd.android.pandareader.util.ReaderUtils;

final class RecommendItemClickListener implements OnGalleryItemClickListener {
   final TextViewerActivity activity;

   RecommendItemClickListener(TextViewerActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onItemClick(int position) {
      BookInfo bookInfo = (BookInfo)this.activity.bookmarkList2.get(position);
      if(bookInfo != null) {
         AnalyticsHelper.logEvent(this.activity, AnalyticsHelper.eventCode20023, AnalyticsHelper.textMenuTailGuess);
         if(this.activity.isExtension(".ndz")) {
            NDZContents.finishAllIfRunning();
         }

         // A null or empty readUrl means there is no direct read action, so the detail screen is
         // shown instead.
         if(TextUtils.isEmpty(bookInfo.readUrl)) {
            TextViewerActivity.openBookDetail(this.activity, bookInfo);
         } else {
            ReaderUtils.openNdAction(this.activity, bookInfo.readUrl);
         }
      }

   }
}
