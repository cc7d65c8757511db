/*
 * Toggles the Tencent binding on the settings screen. Whether the account is bound comes from
 * TencentAccountChecker, not from tencentAuth. An unbound account starts authorization when the
 * network is available; a bound one is logged out and its row reset to the unbound icon, an empty
 * hidden name and the bind label.
 */
package com.nd.android.pandareader.share;

import android.view.View;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.share.platform.TencentShareManager;
import com.nd.android.pandareader.share.tencent.TencentAccountChecker;
import com.nd.android.pandareader_ssj.R;

final class TencentUnbindListener implements android.view.View.OnClickListener {
    TencentUnbindListener(ShareSetActivity shareSetActivity) {
        activity = shareSetActivity;
    }

    public final void onClick(View view) {
        activity.showWaiting(true, 1);
        // tencentAuth is created only when absent and is reused otherwise; logout sets it back to
        // null.
        if(activity.tencentAuth == null)
            activity.tencentAuth = TencentShareManager.initTencent(activity);
        if (TencentAccountChecker.isNotAuthorized(activity)) {
            if (ShareSetActivity.checkNetwork(activity)) {
                TencentShareManager.authorizeTencent(activity, null);
                return;
            }
        } else {
            TencentShareManager.logoutTencent(activity);
            activity.tencentAuth = null;
            activity.tencentIcon.setImageResource(R.drawable.tencent_out_icon);
            activity.tencentUser.setText("");
            activity.tencentUser.setVisibility(View.GONE);
            activity.tencentBindButton.setText(activity.getString(R.string.bind));
            ToastUtil.show(activity.getString(R.string.unbind_success));
            activity.hideWaiting();
        }
    }

    private final ShareSetActivity activity;
}
