/*
 * Handles the "login" action. With a WebView, any current session is logged out and
 * UserLoginActivity is started for a result with request code 10. Without one, a toast only
 * reports whether a user is logged in.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.content.Intent;
import android.webkit.WebView;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;
import com.nd.android.pandareader_ssj.R;

public class LoginNdAction extends NdAction {

    @Override
    public final int handleAction(WebView webView, NdActionLink ndAction, ActionHandler handler) {
        super.handleAction(webView, ndAction, handler);
        if (webView != null) {
            // The logout runs before the login screen opens, so that screen never starts with a
            // session still active; both logout arguments are null.
            if (SessionManager.isLoggedIn()) {
                SessionManager.logout(null, null);
            }
            Intent intent2 = new Intent(getActivity(), UserLoginActivity.class);
            getActivity().startActivityForResult(intent2, 10);
        } else {
            if (SessionManager.isLoggedIn())
                ToastUtil.show(R.string.login_successed);
            else
                ToastUtil.show(R.string.login_again);
        }
        return 0;
    }

    @Override
    public final String getActionName() {
        return "login";
    }

}
