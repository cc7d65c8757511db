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
    final FavoriteMetaDetail this$0;

    FavoriteFirstListRefreshListener(FavoriteMetaDetail detail) {
        this.this$0 = detail;
    }

    @Override
    public void onRefresh() {
        if (this.this$0.mMetaDetailPullover != null) {
            this.this$0.mMetaDetailPullover.cancel();
            // Only one request runs at a time through the shared future, so a pending page load is
            // cancelled before the refresh starts.
            if (this.this$0.future != null) {
                this.this$0.future.cancel(true);
                this.this$0.future = null;
            }
            this.this$0.pageInfo_first = new Pagination();
            this.this$0.pageInfo_first.pageIndex = 1;
            // Marking the first list overdue makes the next result replace the list rather than
            // append to it.
            this.this$0.isOverdue_first = true;
            FavoriteFlag flag = new FavoriteFlag(this.this$0, 5);
            ContentValues contentValues = this.this$0.getContentValues(this.this$0.pageInfo_first.pageIndex, 5);
            String url = MetaDetailHelper.getUrl(1003, this.this$0.metaEntry, contentValues);
            NdDataLoader ndDataLoader = this.this$0.mMetaDetailPullover;
            // Unlike scroll paging, the refresh passes a cache path so page 1 can be stored
            // locally.
            String localUri = NdDataLoader.buildCacheFilePath(RequestType.QT, 1003, flag, contentValues);
            this.this$0.future = this.this$0.mMetaDetailPullover.submitTask(RequestType.QT, 1003, url, NdFavoriteData.class, flag, localUri, this.this$0.retractListener, true);
        }
    }

    @Override
    public void onScrollChanged(int scrollY) {
        // Keeps the empty-state view in step with the pull distance.
        if (this.this$0.none_first != null) {
            this.this$0.none_first.scrollTo(0, scrollY);
        }
    }
}
