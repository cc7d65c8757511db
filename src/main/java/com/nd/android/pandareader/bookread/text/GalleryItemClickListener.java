/*
 * Opens the unfinished book tapped in the page-1 gallery. It logs an analytics event and stops
 * running NDZ contents when the current book has the ".ndz" extension. It then opens the entry
 * through FileBrowserHelper, either as a favorite or as a plain file, and cancels pending
 * auto-hide messages on both handlers.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.AnalyticsHelper;
import com.nd.android.pandareader.bookread.unzip.NDZContents;
import com.nd.android.pandareader.bookread.text.model.UnfinishedBook;
import com.nd.android.pandareader.browser.filebrowser.FileBrowserHelper;
import com.nd.android.pandareader.common.widget.LeftLockedGallery.OnGalleryItemClickListener;
import com.nd.android.pandareader.favorite.model.FavoriteItem;

import java.io.File;

final class GalleryItemClickListener implements OnGalleryItemClickListener {
   final TextViewerActivity activity;

   GalleryItemClickListener(TextViewerActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onItemClick(int position) {
      AnalyticsHelper.logEvent(this.activity, AnalyticsHelper.eventCode20024, AnalyticsHelper.textMenuTailUnread);
      if(this.activity.isExtension(".ndz")) {
         NDZContents.finishAllIfRunning();
      }

      FileBrowserHelper fileBrowser = FileBrowserHelper.getInstance(this.activity);
      // The position indexes bookmarkList directly, so it must match the gallery adapter's order;
      // an entry with a favorite record opens through that record, otherwise its File is opened.
      if(((UnfinishedBook)this.activity.bookmarkList.get(position)).favoriteItem != null) {
         FavoriteItem favoriteItem = ((UnfinishedBook)this.activity.bookmarkList.get(position)).favoriteItem;
         fileBrowser.openFavorite(favoriteItem);
         // Only PDF targets finish the reader; other formats leave this activity open.
         if(favoriteItem.getPath().toLowerCase().endsWith(".pdf")) {
            this.activity.finish();
         }
      } else {
         File file = ((UnfinishedBook)this.activity.bookmarkList.get(position)).file;
         fileBrowser.openFile(file);
         if(file.getName().toLowerCase().endsWith(".pdf")) {
            this.activity.finish();
         }
      }

      // Removing message 0 cancels the delayed message posted by the gallery interaction
      // listeners.
      if(this.activity.bookmarkHandler != null) {
         this.activity.bookmarkHandler.removeMessages(0);
      }

      if(this.activity.chapterHandler != null) {
         this.activity.chapterHandler.removeMessages(0);
      }

   }
}
