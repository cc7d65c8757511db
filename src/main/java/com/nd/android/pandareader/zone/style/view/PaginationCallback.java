/*
 * Receives a new pagination object and loading state changes.
 */
package com.nd.android.pandareader.zone.style.view;

import com.nd.netprotocol.BaseNdData;

public interface PaginationCallback {

	void onPagination(BaseNdData.ExtendPagination pagination);

	void onLoading(boolean loading);

}
