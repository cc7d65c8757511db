/*
 * Toggles the Sina binding from the settings screen: with a valid session it unbinds locally,
 * otherwise it starts authorization when the network is available.
 */
package com.nd.android.pandareader.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.share.platform.ShareAccountHelper;
import com.nd.android.pandareader.share.platform.SinaShareManager;
import com.nd.android.pandareader_ssj.R;

final class SinaUnbindListener implements android.view.View.OnClickListener {
    SinaUnbindListener(ShareSetActivity shareSetActivity) {
        activity = shareSetActivity;
    }

    public final void onClick(View view) {
        activity.showWaiting(true, 1);
        activity.sinaAuth = ShareAccountHelper.getSinaAuth(activity);
        // The auth is reloaded on every click so the check reflects what is stored. A valid
        // session is unbound by clearing the weibo SDK preferences, removing WebView cookies and
        // resetting SinaShareManager, then the row shows the unbound icon, an empty hidden name
        // and the bind label.
        if (activity.sinaAuth.isSessionValid()) {
            Context context = activity;
            SharedPreferences.Editor editor = activity.getSharedPreferences("com_weibo_sdk_android", 32768).edit();
            editor.clear();
            editor.commit();
            // CookieSyncManager.getInstance throws unless createInstance has run first, so the two
            // calls must stay in this order.
            CookieSyncManager.createInstance(context);
            CookieSyncManager.getInstance().startSync();
            CookieManager.getInstance().removeAllCookie();
            SinaShareManager.reset();
            activity.sinaAuth = null;
            activity.sinaIcon.setImageResource(R.drawable.sina_out_icon);
            activity.sinaUser.setText("");
            activity.sinaUser.setVisibility(View.GONE);
            activity.sinaBindButton.setText(activity.getString(R.string.bind));
            ToastUtil.show(activity.getString(R.string.unbind_success));
            activity.hideWaiting();
        } else
        if (ShareSetActivity.checkNetwork(activity)) {
            SinaShareManager.authorizeSina(activity, null);
            return;
        }
    }

    private final ShareSetActivity activity;
}
