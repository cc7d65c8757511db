/*
 * Chrome client for the book shop page. Alerts become toasts. Confirm requests open an app dialog
 * whose OK and Cancel listeners both receive the page's JsResult.
 */
package com.nd.android.pandareader.zone;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader_ssj.R;

/** 
 * 点击书城页面alert时也弹出toast界面
 */
public final class ShopChromeClient extends WebChromeClient {
    final BookShopActivity activity;

    public ShopChromeClient(BookShopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // Confirmed immediately so the page script continues; true stops WebView from showing its
        // own dialog.
        ToastUtil.show(message);

        result.confirm();
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        // The same JsResult goes to both button listeners, which receive this client along with
        // it.
        new DialogBuilder(activity).
            setTitle(activity.getResources().getString(R.string.title_listen_dialog)).setMessage(message).
            setPositiveButton(activity.getResources().getString(R.string.OK), new ZoneNdActionHandler(this, result)).
            setNegativeButton(activity.getResources().getString(R.string.cancel), new CancelListener(this, result)).create().show();        
        // Returning true means this client now owns the confirm request, so WebView shows no
        // dialog of its own.
        return true;
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);        
    }
}
