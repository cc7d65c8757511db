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
    final FavoriteMetaDetail this$0;

    FavoriteSecondListRefreshListener(FavoriteMetaDetail detail) {
        this.this$0 = detail;
    }

    @Override
    public void onRefresh() {
        if (this.this$0.mMetaDetailPullover != null) {
            this.this$0.mMetaDetailPullover.cancel();
            // The shared future is cancelled first because every tab uses the same single
            // in-flight request slot.
            if (this.this$0.future != null) {
                this.this$0.future.cancel(true);
                this.this$0.future = null;
            }
            this.this$0.pageInfo_second = new Pagination();
            this.this$0.pageInfo_second.pageIndex = 1;
            // Marking the second list overdue makes the incoming page 1 replace existing rows
            // instead of appending.
            this.this$0.isOverdue_second = true;
            FavoriteFlag flag = new FavoriteFlag(this.this$0, 8);
            ContentValues contentValues = this.this$0.getContentValues(this.this$0.pageInfo_second.pageIndex, 8);
            String url = MetaDetailHelper.getUrl(1003, this.this$0.metaEntry, contentValues);
            NdDataLoader ndDataLoader = this.this$0.mMetaDetailPullover;
            // The cache path is built from the same flag and values as the request, so refresh and
            // cache stay keyed alike.
            String localUri = NdDataLoader.buildCacheFilePath(RequestType.QT, 1003, flag, contentValues);
            this.this$0.future = this.this$0.mMetaDetailPullover.submitTask(RequestType.QT, 1003, url, NdFavoriteData.class, flag, localUri, this.this$0.retractListener, true);
        }
    }

    @Override
    public void onScrollChanged(int scrollY) {
        // Keeps the empty-state view in step with the pull distance.
        if (this.this$0.none_second != null) {
            this.this$0.none_second.scrollTo(0, scrollY);
        }
    }
}
