/*
 * Restarts the second favorite list when the user pulls to refresh, and moves that list's
 * empty-state view with the pull. It changes state that the rest of FavoriteMetaDetail shares: it
 * cancels the loader and the single future, replaces pageInfo_second and sets isOverdue_second,
 * then builds a qt 1003 request through MetaDetailHelper.getUrl. The new future is stored back on
 * the detail, so the second list's scroll listener starts no next page until this refresh is done.
 */
package com.nd.android.pandareader.zone.personal;

import android.content.ContentValues;

import com.nd.android.pandareader.common.cache.NdDataLoader;
import com.nd.android.pandareader.common.cache.RequestType;
import com.nd.netprotocol.BaseNdData.Pagination;
import com.nd.netprotocol.NdFavoriteData;

/**
 * Pull-to-refresh handler for the second list; it restarts paging at page 1 with request flag 8.
 */
class FavoriteSecondListRefreshListener implements RefreshGroup.OnRefreshListener {
    final FavoriteMetaDetail metaDetail;

    FavoriteSecondListRefreshListener(FavoriteMetaDetail detail) {
        this.metaDetail = detail;
    }

    @Override
    public void onRefresh() {
        // With no loader a refresh does nothing, and paging and the overdue flag are left as they
        // were.
        if (this.metaDetail.mMetaDetailPullover != null) {
            this.metaDetail.mMetaDetailPullover.cancel();
            // The shared future is cancelled first because every tab uses the same single
            // in-flight request slot.
            if (this.metaDetail.future != null) {
                this.metaDetail.future.cancel(true);
                this.metaDetail.future = null;
            }
            // A new Pagination drops the page count of earlier loads, and the scroll listener
            // pages on only once pageNum is above pageIndex again.
            this.metaDetail.pageInfo_second = new Pagination();
            this.metaDetail.pageInfo_second.pageIndex = 1;
            // Marking the second list overdue makes the incoming page 1 replace existing rows
            // instead of appending.
            this.metaDetail.isOverdue_second = true;
            FavoriteFlag flag = new FavoriteFlag(this.metaDetail, 8);
            ContentValues contentValues = this.metaDetail.getContentValues(this.metaDetail.pageInfo_second.pageIndex, 8);
            String url = MetaDetailHelper.getUrl(1003, this.metaDetail.metaEntry, contentValues);
            // The cache path is built from the same flag and values as the request, so refresh and
            // cache stay keyed alike.
            String localUri = NdDataLoader.buildCacheFilePath(RequestType.QT, 1003, flag, contentValues);
            this.metaDetail.future = this.metaDetail.mMetaDetailPullover.submitTask(RequestType.QT, 1003, url, NdFavoriteData.class, flag, localUri, this.metaDetail.retractListener, true);
        }
    }

    @Override
    public void onScrollChanged(int scrollY) {
        // Keeps the empty-state view in step with the pull distance.
        if (this.metaDetail.none_second != null) {
            this.metaDetail.none_second.scrollTo(0, scrollY);
        }
    }
}
