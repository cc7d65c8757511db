/*
 * Scroll listener that loads the next page once the list shows its last item and records remain.
 * On every scroll it also clears the list's motion view and unpresses it, so a touched row does
 * not stay pressed while the list moves.
 */
package com.nd.android.pandareader.zone.style.view;

import android.view.View;
import android.widget.AbsListView;

import com.nd.netprotocol.BaseNdData;

final class LayoutScrollListener implements AbsListView.OnScrollListener {

    final StyleLayout owner;

    LayoutScrollListener(StyleLayout owner) {
        this.owner = owner;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > 0) {
            BaseNdData.ExtendPagination pagination = this.owner.pagination;
            // Records remain while pageIndex*pageSize < recordNum. For example, page 2 of size 20
            // covers 40 of 45 records, so the next page is requested once
            // firstVisibleItem+visibleItemCount reaches totalItemCount.
            if (pagination != null && (pagination.pageIndex * pagination.pageSize) < pagination.recordNum
                    && ((firstVisibleItem + visibleItemCount) >= totalItemCount)) {
                if (this.owner.styleManager != null) {
                    this.owner.styleManager.loadNextPage(this.owner.dataPullover, pagination, this.owner.styleListener);
                }
            }
        }
        if (this.owner.listView != null) {
            View motion = this.owner.listView.getMotionView();
            if (motion != null && motion.isPressed()) {
                motion.setPressed(false);
            }
            this.owner.listView.setMotionView(null);
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
    }

}
