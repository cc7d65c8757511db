package com.nd.android.pandareader.zone.personal;

import android.content.ContentValues;

import com.nd.android.pandareader.common.cache.NdDataLoader;
import com.nd.android.pandareader.common.cache.RequestType;
import com.nd.netprotocol.BaseNdData.Pagination;
import com.nd.netprotocol.NdFavoriteData;

/**
 * Pull-to-refresh handler for the third list; it restarts paging at page 1 with request flag 11.
 */
class FavoriteThirdListRefreshListener implements RefreshGroup.OnRefreshListener {
    final FavoriteMetaDetail this$0;

    FavoriteThirdListRefreshListener(FavoriteMetaDetail detail) {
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
            this.this$0.pageInfo_third = new Pagination();
            this.this$0.pageInfo_third.pageIndex = 1;
            // Marking the third list overdue makes the incoming page 1 replace existing rows
            // instead of appending.
            this.this$0.isOverdue_third = true;
            FavoriteFlag flag = new FavoriteFlag(this.this$0, 11);
            ContentValues contentValues = this.this$0.getContentValues(this.this$0.pageInfo_third.pageIndex, 11);
            String url = MetaDetailHelper.getUrl(1003, this.this$0.metaEntry, contentValues);
            NdDataLoader ndDataLoader = this.this$0.mMetaDetailPullover;
            // Refresh requests carry a local cache path, while scroll paging passes null.
            String localUri = NdDataLoader.buildCacheFilePath(RequestType.QT, 1003, flag, contentValues);
            this.this$0.future = this.this$0.mMetaDetailPullover.submitTask(RequestType.QT, 1003, url, NdFavoriteData.class, flag, localUri, this.this$0.retractListener, true);
        }
    }

    @Override
    public void onScrollChanged(int scrollY) {
        // Keeps the empty-state view in step with the pull distance.
        if (this.this$0.none_third != null) {
            this.this$0.none_third.scrollTo(0, scrollY);
        }
    }
}
