/*
 * Callback pair that hands an ExtendPagination object to the listener when pagination is refreshed
 * and when it is loaded.
 */
package com.nd.android.pandareader.zone.style;

import com.nd.netprotocol.BaseNdData;

/**
 * 加载更多监听器
 *
 */
public interface ExtendPaginationListener {
    public void onPaginationRefreshed(BaseNdData.ExtendPagination pagination);

    public void onPaginationLoaded(BaseNdData.ExtendPagination pagination);
}
