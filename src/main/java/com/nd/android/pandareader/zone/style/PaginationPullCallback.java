/*
 * Handles the response to one next-page request started by StyleFormLoader. It appends the loaded
 * page to the pagination's form view, advances the page counter and notifies the listener.
 * Success, an empty page, a null result and an error all end by removing this tab's entry from the
 * owner's futures map. Removing that entry is what lets loadNextPage start another request for the
 * tab. handleData and onError are synchronized on this callback instance.
 */
package com.nd.android.pandareader.zone.style;

import com.nd.android.pandareader.common.cache.PullListener;
import com.nd.android.pandareader.common.cache.RequestFlag;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader.zone.style.view.FormView;
import com.nd.android.pandareader.zone.style.view.PageDirection;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.FormEntity;
import com.nd.netprotocol.NdStyleFormData;

final class PaginationPullCallback implements PullListener {
    
    /**
     * Shared, mutable pagination state; this callback writes pageIndex and recordNum on it.
     */
    private final BaseNdData.ExtendPagination pagination;
    private final ExtendPaginationListener callback;
    private final String tabKey;

    final StyleFormLoader owner;
    
    PaginationPullCallback(StyleFormLoader owner, BaseNdData.ExtendPagination pagination, 
    		ExtendPaginationListener callback, String tabKey) {
        this.owner = owner;
        this.pagination = pagination;
        this.callback = callback;
        this.tabKey = tabKey;
    }

    /**
     * A null result is treated like a failed request: only onPaginationRefreshed is called, and no
     * counters change.
     */
    private synchronized void handleData(NdStyleFormData data) {
        if (data != null) {
            FormEntity entity = null;
            if (data.formList != null && !data.formList.isEmpty()) {
                entity = (FormEntity) data.formList.get(0);
            }

            if (pagination != null) {
                // 本页没有数据时，按已加载的页数修正记录总数
                if (entity != null && (entity.dataItemList == null || entity.dataItemList.isEmpty())) {
                    pagination.recordNum = pagination.pageIndex * pagination.pageSize;
                    LogUtils.error("%%  page more dataItemList error!!!"); //$NON-NLS-1$
                } else {    
                    // After this line pageIndex names the page just loaded; loadNextPage sends
                    // pageIndex + 1 as pi on the next call, so with pageIndex 2 the next request
                    // asks for page 3.
                    pagination.pageIndex++;
                    FormView formView = pagination.formView;
                    if (formView != null) {
                        formView.appendData(entity, PageDirection.END);
                        formView.refresh2();
                        // append之后重新设置皮肤
                        SkinManager.getInstance().applySkin(formView);                                       
                    }
                }

                // The listener is told in both cases, after an empty page and after an append.
                if (callback != null) {
                    callback.onPaginationLoaded(pagination);
                }
            }
        } else {
            if (callback != null) {
                callback.onPaginationRefreshed(pagination);
            }
        }
        
        // Removing the tab key releases the loading lock that StyleFormLoader.loadNextPage checks.
        if (owner.futures != null && owner.futures.containsKey(tabKey)) {
            owner.futures.remove(tabKey);
        }
    }

    @Override
    public synchronized void onError(int requestId, int errorCode, RequestFlag flag) {
        // A failed request leaves pageIndex and recordNum unchanged, so the same page is asked for
        // again on the next load.
        if (callback != null) {
            callback.onPaginationRefreshed(pagination);
        }
        
        if (owner.futures != null && owner.futures.containsKey(tabKey)) {
            owner.futures.remove(tabKey);
        }
    }

    @Override
    public void onPulled(int requestId, Object data, RequestFlag flag) {
        // A result that is not NdStyleFormData fails the cast before handleData runs.
        handleData((NdStyleFormData) data);
    }

}
