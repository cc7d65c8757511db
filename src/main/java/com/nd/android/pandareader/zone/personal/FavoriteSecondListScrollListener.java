/*
 * Loads further pages of the second favorite list as the user scrolls to its end, and asks for the
 * pictures of the visible rows once scrolling stops. onScroll reads pageInfo_second, which the
 * refresh listener resets. It writes the future that every list on the detail shares, so no page
 * starts while any request, a refresh included, is still running. onScrollStateChanged first
 * passes the state to adapter_second and then, on idle, runs mDrawablePullover over the visible
 * rows.
 */
package com.nd.android.pandareader.zone.personal;

import android.view.View;
import android.widget.AbsListView;

import com.nd.android.pandareader.common.cache.RequestType;
import com.nd.android.pandareader.zone.personal.adapter.ViewHolder;
import com.nd.netprotocol.NdFavoriteData;

class FavoriteSecondListScrollListener implements AbsListView.OnScrollListener {
    final FavoriteMetaDetail metaDetail;

    FavoriteSecondListScrollListener(FavoriteMetaDetail detail) {
        this.metaDetail = detail;
    }

    @Override
    public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
        // Loads the next page only when the list is not empty, no request is running, more pages
        // remain and the last visible row reaches the total from getTotalCount. For example,
        // pageIndex 2 of pageNum 3 still loads, but 3 of 3 stops.
        if (totalCount > 0 && (this.metaDetail.future == null || this.metaDetail.future.isDone()) && this.metaDetail.pageInfo_second != null && this.metaDetail.pageInfo_second.pageIndex < this.metaDetail.pageInfo_second.pageNum && first + visibleCount >= this.metaDetail.getTotalCount(totalCount, this.metaDetail.lv_second, this.metaDetail.footer_second)) {
            // The flag carries the detail and 8, the same as the refresh listener's, so paged and
            // refreshed results come back with the same flag.
            FavoriteFlag flag = new FavoriteFlag(this.metaDetail, 8);
            // The page index is incremented before the request is built, so the URL asks for the
            // next page. If that request fails, the index stays advanced.
            String url = MetaDetailHelper.getUrl(1003, this.metaDetail.metaEntry, this.metaDetail.getContentValues(++this.metaDetail.pageInfo_second.pageIndex, 8));
            // Paged results use flag 8 with no cache path, so only page 1 from a refresh is
            // cached.
            this.metaDetail.future = this.metaDetail.mMetaDetailPullover.submitTask(RequestType.QT, 1003, url, NdFavoriteData.class, flag, null, this.metaDetail.retractListener, true);
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView l, int scrollState) {
        if (this.metaDetail.adapter_second != null) {
            // Every state change reaches the adapter, not only idle, and it does so before the
            // idle pass below.
            this.metaDetail.adapter_second.setScrollState(scrollState);
        }
        // State 0 is idle; images are pulled only once scrolling stops.
        if (scrollState == 0 && l.getChildCount() > 0 && this.metaDetail.mDrawablePullover != null) {
            // For example, with rows 10 to 14 on screen the loop reads children 0 to 4 and makes
            // up to five display calls.
            int firstPosition = l.getFirstVisiblePosition();
            int lastPosition = l.getLastVisiblePosition();
            int i = firstPosition;

            while (true) {
                // The loop stops after lastPosition, so every visible row gets a drawable
                // request.
                if (i > lastPosition) {
                    return;
                }

                // Child views are indexed relative to the first visible position, not by adapter
                // position.
                View view = l.getChildAt(i - firstPosition);
                if (view != null) {
                    Object tag = view.getTag();
                    if (tag != null && tag instanceof ViewHolder) {
                        // Views whose tag is not a ViewHolder get no request.
                        this.metaDetail.mDrawablePullover.display(null, (ViewHolder) tag);
                    }
                }
                ++i;
            }
        }
    }
}
