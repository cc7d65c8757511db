/*
 * Pagination load callback for a StyleLayout. A loaded page updates the footer only while it is
 * still the layout's current pagination, and a refresh report shows a network error toast.
 */
package com.nd.android.pandareader.zone.style.view;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.zone.style.ExtendPaginationListener;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.BaseNdData;

final class LayoutLoadListener implements ExtendPaginationListener {

    final StyleLayout owner;

    LayoutLoadListener(StyleLayout owner) {
        this.owner = owner;
    }

    @Override
    public final void onPaginationLoaded(BaseNdData.ExtendPagination pagination) {
        // This identity check drops results for a pagination the layout has already replaced.
        if (pagination == this.owner.pagination) {
            this.owner.updateFooter(pagination);
        }
    }

    @Override
    public final void onPaginationRefreshed(BaseNdData.ExtendPagination pagination) {
        ToastUtil.show(R.string.network_error);
    }

}
