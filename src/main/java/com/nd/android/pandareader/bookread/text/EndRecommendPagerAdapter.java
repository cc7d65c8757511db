/*
 * Supplies the two pages of the end-of-book recommendation pager. Page 0 shows books found by a
 * BookSearchTask into bookmarkList2 via galleryRoot, and page 1 shows unfinished books scanned by
 * EndRecommendLoadTask into bookmarkList via bottomBar2. Each page's view is inflated once and
 * cached on the activity, so later getView calls reuse it and ignore convertView. When a page's
 * list already has items, the page shows its gallery and refreshes its adapter. Otherwise a load
 * starts from the "key_primeval_url" intent extra, and that load's callbacks later fill the list
 * and switch panes.
 */
package com.nd.android.pandareader.bookread.text;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nd.android.pandareader.common.widget.LeftLockedGallery.LeftLockedGallery;
import com.nd.android.pandareader.common.widget.PagedView.PagedViewAdapter;
import com.nd.android.pandareader_ssj.R;

final class EndRecommendPagerAdapter extends PagedViewAdapter {
   final TextViewerActivity activity;

   private EndRecommendPagerAdapter(TextViewerActivity activity) {
      this.activity = activity;
   }

   /**
    * The byte parameter is ignored; it only selects this package-visible constructor over the
    * private one.
    */
   EndRecommendPagerAdapter(TextViewerActivity activity, byte unused) {
      this(activity);
   }

   @Override
   public final int getCount() {
      // The count is fixed at two pages; getItem and getItemId carry no data, since each page's
      // content lives on the activity.
      return 2;
   }

   @Override
   public final Object getItem(int position) {
      return null;
   }

   @Override
   public final long getItemId(int position) {
      return 0L;
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      switch(position) {
      case 0:
         // The view is inflated only on first use; the empty-pane text here is the network failure
         // message.
         if(this.activity.galleryRoot == null) {
            this.activity.galleryRoot = this.activity.getLayoutInflater().inflate(R.layout.text_endrecommend_pageview_item, parent, false);
            ((TextView)this.activity.galleryRoot.findViewById(R.id.layout_none).findViewById(R.id.tv_none)).setText(R.string.common_message_netConnectFail);
         }

         if(this.activity.bookmarkList2 != null && this.activity.bookmarkList2.size() != 0) {
            this.activity.galleryRoot.findViewById(R.id.loading).setVisibility(View.GONE);
            this.activity.galleryRoot.findViewById(R.id.layout_none).setVisibility(View.GONE);
            this.activity.galleryRoot.findViewById(R.id.layout_gallery).setVisibility(View.VISIBLE);
            if(this.activity.chapterAdapter != null) {
               this.activity.chapterAdapter.notifyDataSetChanged();
            }

            // No load will run, so the auto page turn flag is cleared at once, as the load
            // callbacks would otherwise do.
            this.activity.isAutoPageTurn = false;
         } else {
            BookSearchTask searchTask = new BookSearchTask(new EndRecommendLoadCallback(this));
            String url = this.activity.getIntent().getStringExtra("key_primeval_url");
            // The id stays empty unless the URL contains "restype=5", so the search may run with
            // an empty id.
            String bookId = "";
            if(!TextUtils.isEmpty(url)) {
               // The URL is lowercased before matching, so the checks and the extracted id ignore
               // its case.
               String lowerUrl = url.toLowerCase();
               if(lowerUrl.contains("restype=5")) {
                  String normalizedUrl = TextViewerActivity.normalizeUrl(lowerUrl);
                  bookId = TextViewerActivity.extractBookId(normalizedUrl);
               }
            }

            searchTask.execute(new String[]{bookId});
         }

         convertView = this.activity.galleryRoot;
         break;
      case 1:
         if(this.activity.bottomBar2 == null) {
            this.activity.bottomBar2 = this.activity.getLayoutInflater().inflate(R.layout.text_endrecommend_pageview_item, parent, false);
            this.activity.bookGallery = (LeftLockedGallery)this.activity.bottomBar2.findViewById(R.id.gallery);
            ((TextView)this.activity.bottomBar2.findViewById(R.id.layout_none).findViewById(R.id.tv_none)).setText(R.string.label_unfinish_none);
         }

         if(this.activity.bookmarkList != null && this.activity.bookmarkList.size() != 0) {
            this.activity.bottomBar2.findViewById(R.id.loading).setVisibility(View.GONE);
            this.activity.bottomBar2.findViewById(R.id.layout_none).setVisibility(View.GONE);
            this.activity.bottomBar2.findViewById(R.id.layout_gallery).setVisibility(View.VISIBLE);
            if(this.activity.bookmarkAdapter != null) {
               this.activity.bookmarkAdapter.notifyDataSetChanged();
            }

            this.activity.isAutoPageTurn = false;
         } else {
            // The type stays -1 when the URL is empty or matches no known action. For example, a
            // URL containing "ndaction:readcomic" gives 1, "ndaction:listenbook" gives 2 and
            // "ndaction:readmag" gives 3.
            int bookType = -1;
            String url = this.activity.getIntent().getStringExtra("key_primeval_url");
            // Unlike page 0, the id stays null when there is no URL, and it is extracted for any
            // non-empty URL whatever its action.
            String bookId = null;
            if(!TextUtils.isEmpty(url)) {
               String lowerUrl = url.toLowerCase();
               if(lowerUrl.contains("ndaction:readonline") || lowerUrl.contains("ndaction:listenonline")) {
                  bookType = 0;
               } else if(lowerUrl.contains("ndaction:readcomic")) {
                  bookType = 1;
               } else if(!lowerUrl.contains("ndaction:readbook") && !lowerUrl.contains("ndaction:listenbook")) {
                  if(lowerUrl.contains("ndaction:readmag")) {
                     bookType = 3;
                  }
               } else {
                  bookType = 2;
               }

               String normalizedUrl = TextViewerActivity.normalizeUrl(lowerUrl);
               bookId = TextViewerActivity.extractBookId(normalizedUrl);
            }

            (new EndRecommendLoadTask(this, this.activity.filePath, bookId, bookType)).execute(new String[0]);
         }

         convertView = this.activity.bottomBar2;
         break;
      // Any other position returns the passed-in convertView unchanged.
      default:
         break;
      }

      return convertView;
   }
}
