/*
 * Feeds pagination events into its StyleView. A new pagination is stored before the footer is
 * redrawn from it, and the load-more control cannot be clicked while loading.
 */
package com.nd.android.pandareader.zone.style.view;

import com.nd.netprotocol.BaseNdData;

final class StylePaginationListener implements PaginationRefreshCallback {

    final StyleView owner;

    StylePaginationListener(StyleView owner) {
        this.owner = owner;
    }

    @Override
    public final void onPagination(BaseNdData.ExtendPagination pagination) {
        this.owner.pagination = pagination;
        StyleView.updateFooter(this.owner, this.owner.pagination);
    }

    @Override
    public final void onLoading(boolean loading) {
        // The flag is inverted, so loading true disables clicking.
        StyleView.setLoadMoreClickable(this.owner, !loading);
    }
}
