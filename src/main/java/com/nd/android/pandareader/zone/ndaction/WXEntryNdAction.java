/*
 * Shares a book to Weixin for shareweixin links. When timeline sharing is supported, a dialog
 * lists the weixin_menu items, handled by a WeixinMenuClickListener holding this action and link,
 * plus a cancel button. When only the API is available, the book given by res_type, book_id and
 * url is sent straight to a chat session. Otherwise a toast is shown. Neither entry calls the base
 * handler.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.webkit.WebView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.wxapi.WXApiManager;
import com.nd.android.pandareader.wxapi.WXShareHelper;
import com.nd.android.pandareader_ssj.R;

public class WXEntryNdAction extends NdAction {

    @Override
    public final String getActionName() {
        return "shareweixin";
    }

    @Override
    protected final int handleAction(WebView paramWebView,
                                     NdActionLink ndAction2,
                                     ActionHandler actionHandler) {
        return handleAction(ndAction2, actionHandler, false);
    }

    @Override
    protected final int handleAction(NdActionLink ndAction2,
                                     ActionHandler actionHandler,
                                     boolean isContumeAction) {
        // Stays 0 when the dialog is shown, because the choice comes later in the listener, and
        // also when the book is sent; only the unsupported path returns -1.
        int ret = 0;

        if (WXApiManager.getInstance().isTimelineSupported()) {
            DialogBuilder builder = new DialogBuilder(getActivity());
            builder.setTitle(ApplicationInit.appContext.getResources().getString(R.string.weixin_share));
            builder.setItems(ApplicationInit.appContext.getResources().getStringArray(R.array.weixin_menu),
                    new WeixinMenuClickListener(this, ndAction2));
            builder.setNegativeButton(ApplicationInit.appContext.getResources().getString(R.string.cancel),
                    new WeixinCancelClickListener(this));
            builder.show();
        } else if (WXApiManager.getInstance().isApiAvailable()) {
            WXShareHelper.newInstance(getActivity()).sendBookToSession(ndAction2.getParam("res_type"),
                    ndAction2.getParam(
                        "book_id"), ndAction2
                            .getParam("url"));

        } else {
            ToastUtil.showToast(R.string.weixin_not_installed_or_supported);
            ret = -1;
        }
        return ret;
    }

}
