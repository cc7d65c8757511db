/*
 * Receives the result of an ajax form request and applies the first form in the returned data to
 * one tab of the StyleView that started it. The Bundle given at construction picks the tab, the
 * kind of data operation and whether the form view is refreshed afterwards. onError does nothing,
 * so a failed request leaves the view as it was. ReadAjaxActionHandler creates one instance per
 * request and hands it to NdDataLoader.
 */
package com.nd.android.pandareader.zone.style;

import android.os.Bundle;
import android.view.View;

import com.nd.android.pandareader.common.cache.PullListener;
import com.nd.android.pandareader.common.cache.RequestFlag;
import com.nd.android.pandareader.zone.style.view.FormView;
import com.nd.android.pandareader.zone.style.view.PageDirection;
import com.nd.android.pandareader.zone.style.view.StyleView;
import com.nd.netprotocol.FormEntity;
import com.nd.netprotocol.NdStyleFormData;

final class FormPullCallback implements PullListener {
    
    private final View view;
    private final Bundle bundle;

    /**
     * The handler that submitted the request this callback answers.
     */
    final ReadAjaxActionHandler parent;
    
    FormPullCallback(ReadAjaxActionHandler parent, View view, Bundle bundle) {
        this.parent = parent;
        this.view = view;
        this.bundle = bundle;
    }

    @Override
    public void onError(int requestId, int errorCode, RequestFlag flag) {
    }

    @Override
    public void onPulled(int requestId, Object obj, RequestFlag flag) {
        // A result of another type would throw ClassCastException here; null data or a null view
        // makes the whole call a no-op.
        NdStyleFormData data = (NdStyleFormData) obj;
        if (data != null && view != null) {
            FormEntity entity = null;
            // Only the first form is used; a null or empty list leaves entity null, and that null
            // is still handed to the form view below.
            if (data.formList != null && !data.formList.isEmpty()) {
                entity = (FormEntity) data.formList.get(0);
            }

            if (view instanceof StyleView) {
                StyleView sview = (StyleView) view;
                // These defaults (tab 0, append, no refresh) apply when the bundle is null or a
                // key is missing.
                int tabIndex = 0;
                // 数据操作类型：1追加，2设置，3替换，4移除
                int dataOpt = 1;
                boolean isRequestLayout = false;
                if (bundle != null) {
                    bundle.getInt("item_position", -1); //$NON-NLS-1$
                    tabIndex = bundle.getInt("item_tabindex", 0); //$NON-NLS-1$
                    dataOpt = bundle.getInt("data_opt", 1); //$NON-NLS-1$
                    isRequestLayout = bundle.getBoolean("is_request_layout", false); //$NON-NLS-1$
                }

                // If the chosen tab has no form view, no data is applied and no refresh happens.
                FormView formView = sview.getFormView(tabIndex);
                if (formView != null) {
                    // A data_opt value outside 1 to 4 changes no data but still allows the refresh
                    // below.
                    if (dataOpt == 1) {
                        formView.appendData(entity, PageDirection.END);
                    } else if (dataOpt == 2) {
                        formView.set(entity);
                    } else if (dataOpt == 3) {
                        formView.replaceData(entity);
                    } else if (dataOpt == 4) {
                        formView.removeItems(4);
                    }

                    // refresh2 runs only when is_request_layout was set to true in the bundle.
                    if (isRequestLayout) {
                        formView.refresh2();
                    }
                }
            }
        }
    }

}
