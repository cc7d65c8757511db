/*
 * Handles pull-to-refresh and scrolling on the user grade screen. onRefresh cancels an unfinished
 * future and the request manager's work, sets needReload, then submits request 1001 for
 * NdPersonalData with the activity's dataListener and stores the new Future in activity.future.
 * onScrollChanged sets the background view's top margin to the offset that
 * UserGradeActivity.computeHeaderOffset gives for the scroll y.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.view.Gravity;
import android.widget.FrameLayout;

import com.nd.android.pandareader.common.cache.NdDataLoader;
import com.nd.android.pandareader.common.cache.RequestType;
import com.nd.android.pandareader.zone.personal.MetaDetailHelper;
import com.nd.android.pandareader.zone.personal.RefreshGroup;
import com.nd.netprotocol.NdPersonalData;

final class UserGradeRefreshListener implements RefreshGroup.OnRefreshListener {
    final UserGradeActivity activity;

    UserGradeRefreshListener(final UserGradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        // cancel(true) may interrupt a running task; clearing the field keeps a later refresh from
        // cancelling the same task again.
        if (this.activity.future != null && !this.activity.future.isDone()) {
            this.activity.future.cancel(true);
            this.activity.future = null;
        }
        if (this.activity.requestManager != null) {
            this.activity.requestManager.cancel();
        }
        // needReload is set even when there is no request manager, in which case nothing is
        // submitted.
        this.activity.needReload = true;
        if (this.activity.requestManager != null) {
            // Request 1001 takes no params, so its URL and cache path depend only on the id.
            final String url = MetaDetailHelper.getUrl(
                    1001, null, null);
            final String cacheFile = NdDataLoader.buildCacheFilePath(
                    RequestType.QT, 1001,
                    null, null);
            this.activity.future = this.activity.requestManager.submitTask(
                    RequestType.QT, 1001,
                    url, NdPersonalData.class, null, cacheFile,
                    this.activity.dataListener, true);
        }
    }

    @Override
    public final void onScrollChanged(final int y) {
        if (this.activity.bgScroll != null) {
            FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) this.activity.bgScroll
                    .getLayoutParams();

            // With gravity TOP the topMargin counts from the container's top edge.
            lp.gravity = Gravity.TOP;
            lp.topMargin = UserGradeActivity.computeHeaderOffset(this.activity,y);

            this.activity.bgScroll.setLayoutParams(lp);
        }
    }

}
