/*
 * Restarts the third favorite list when the user pulls to refresh, and moves that list's
 * empty-state view with the pull. Like the second list's listener, it works on state shared across
 * FavoriteMetaDetail: it cancels the loader and the one future, replaces pageInfo_third, sets
 * isOverdue_third and submits a qt 1003 request. The stored future then holds back the third
 * list's scroll listener until the refresh has finished.
 */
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
    final FavoriteMetaDetail metaDetail;

    FavoriteThirdListRefreshListener(FavoriteMetaDetail detail) {
        this.metaDetail = detail;
    }

    @Override
    public void onRefresh() {
        // Without a loader nothing is reset, so paging of the third list carries on from where it
        // was.
        if (this.metaDetail.mMetaDetailPullover != null) {
            this.metaDetail.mMetaDetailPullover.cancel();
            // The shared future is cancelled first because every tab uses the same single
            // in-flight request slot.
            if (this.metaDetail.future != null) {
                this.metaDetail.future.cancel(true);
                this.metaDetail.future = null;
            }
            this.metaDetail.pageInfo_third = new Pagination();
            this.metaDetail.pageInfo_third.pageIndex = 1;
            // Marking the third list overdue makes the incoming page 1 replace existing rows
            // instead of appending.
            this.metaDetail.isOverdue_third = true;
            // The flag and getContentValues both take 11, the value that the third list's scroll
            // listener pages with.
            FavoriteFlag flag = new FavoriteFlag(this.metaDetail, 11);
            ContentValues contentValues = this.metaDetail.getContentValues(this.metaDetail.pageInfo_third.pageIndex, 11);
            String url = MetaDetailHelper.getUrl(1003, this.metaDetail.metaEntry, contentValues);
            // Refresh requests carry a local cache path, while scroll paging passes null.
            String localUri = NdDataLoader.buildCacheFilePath(RequestType.QT, 1003, flag, contentValues);
            this.metaDetail.future = this.metaDetail.mMetaDetailPullover.submitTask(RequestType.QT, 1003, url, NdFavoriteData.class, flag, localUri, this.metaDetail.retractListener, true);
        }
    }

    @Override
    public void onScrollChanged(int scrollY) {
        // Keeps the empty-state view in step with the pull distance.
        if (this.metaDetail.none_third != null) {
            this.metaDetail.none_third.scrollTo(0, scrollY);
        }
    }
}
