/*
 * Feeds pagination events into its StyleLayout. A new pagination replaces the layout's stored one
 * before the footer is redrawn from it, and loading changes go to the layout's static
 * updateLoading.
 */
package com.nd.android.pandareader.zone.style.view;

import com.nd.netprotocol.BaseNdData;

final class LayoutPaginationListener implements ExtendedPaginationListener {

    final StyleLayout owner;

    LayoutPaginationListener(StyleLayout owner) {
        this.owner = owner;
    }

    @Override
    public final void onPagination(BaseNdData.ExtendPagination pagination) {
        this.owner.pagination = pagination;
        this.owner.updateFooter(this.owner.pagination);
    }

    @Override
    public final void onLoading(boolean loading) {
        StyleLayout.updateLoading(this.owner, loading);
    }
}
