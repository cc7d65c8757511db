/*
 * Toggles the Sohu binding on the settings screen: a valid session is logged out through
 * SohuShareManager and the row reset to its unbound look, otherwise authorization starts when the
 * network is available.
 */
package com.nd.android.pandareader.share;

import android.view.View;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.share.platform.ShareAccountHelper;
import com.nd.android.pandareader.share.platform.SohuShareManager;
import com.nd.android.pandareader_ssj.R;

final class SohuUnbindListener implements android.view.View.OnClickListener {
    SohuUnbindListener(ShareSetActivity shareSetActivity) {
        activity = shareSetActivity;
    }

    public final void onClick(View view) {
        activity.showWaiting(true, 1);
        // The auth is reloaded on every click so the check reflects what is stored, and it is set
        // back to null after logout.
        activity.sohuAuth = ShareAccountHelper.getSohuAuth(activity);
        if (activity.sohuAuth.isSessionValid()) {
            SohuShareManager.logout(activity);
            activity.sohuAuth = null;
            activity.sohuIcon.setImageResource(R.drawable.sohu_out_icon);
            activity.sohuUser.setText("");
            activity.sohuUser.setVisibility(View.GONE);
            activity.sohuBindButton.setText(activity.getString(R.string.bind));
            ToastUtil.show(activity.getString(R.string.unbind_success));
            activity.hideWaiting();
        } else
        if (ShareSetActivity.checkNetwork(activity)) {
            SohuShareManager.authorizeSohu(activity, null);
            return;
        }
    }

    private final ShareSetActivity activity;
}
