/*
 * Restarts the first favorites list from page 1 when the user pulls to refresh, and keeps its
 * empty-state view in step with the pull. The refresh runs only when mMetaDetailPullover exists:
 * it cancels it and the shared future, resets paging, marks the list overdue and submits a new
 * request whose future replaces metaDetail.future, the value the scroll listener checks before it
 * pages.
 */
package com.nd.android.pandareader.zone.personal;

import android.content.ContentValues;

import com.nd.android.pandareader.common.cache.NdDataLoader;
import com.nd.android.pandareader.common.cache.RequestType;
import com.nd.netprotocol.BaseNdData.Pagination;
import com.nd.netprotocol.NdFavoriteData;

/**
 * Pull-to-refresh handler for the first list; it always restarts paging at page 1 with request
 * flag 5.
 */
class FavoriteFirstListRefreshListener implements RefreshGroup.OnRefreshListener {
    final FavoriteMetaDetail metaDetail;

    FavoriteFirstListRefreshListener(FavoriteMetaDetail detail) {
        this.metaDetail = detail;
    }

    @Override
    public void onRefresh() {
        if (this.metaDetail.mMetaDetailPullover != null) {
            // The pullover is cancelled as well as the stored future, before the new request is
            // submitted through it.
            this.metaDetail.mMetaDetailPullover.cancel();
            // Only one request runs at a time through the shared future, so a pending page load is
            // cancelled before the refresh starts.
            if (this.metaDetail.future != null) {
                this.metaDetail.future.cancel(true);
                this.metaDetail.future = null;
            }
            this.metaDetail.pageInfo_first = new Pagination();
            this.metaDetail.pageInfo_first.pageIndex = 1;
            // Marking the first list overdue makes the next result replace the list rather than
            // append to it.
            this.metaDetail.isOverdue_first = true;
            FavoriteFlag flag = new FavoriteFlag(this.metaDetail, 5);
            // The same ContentValues build both the URL and the cache path, so the cache file
            // belongs to this exact request.
            ContentValues contentValues = this.metaDetail.getContentValues(this.metaDetail.pageInfo_first.pageIndex, 5);
            String url = MetaDetailHelper.getUrl(1003, this.metaDetail.metaEntry, contentValues);
            // Unlike scroll paging, the refresh passes a cache path so page 1 can be stored
            // locally.
            String localUri = NdDataLoader.buildCacheFilePath(RequestType.QT, 1003, flag, contentValues);
            // Keeping the returned future makes the scroll listener wait until this refresh is
            // done before it asks for page 2.
            this.metaDetail.future = this.metaDetail.mMetaDetailPullover.submitTask(RequestType.QT, 1003, url, NdFavoriteData.class, flag, localUri, this.metaDetail.retractListener, true);
        }
    }

    @Override
    public void onScrollChanged(int scrollY) {
        // Keeps the empty-state view in step with the pull distance.
        if (this.metaDetail.none_first != null) {
            this.metaDetail.none_first.scrollTo(0, scrollY);
        }
    }
}
