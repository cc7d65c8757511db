/*
 * Opens the share screen for share links when a session exists, or the login screen otherwise.
 * Either screen is told through randomShareBook whether the link's flag is "1". Neither entry
 * calls the base handler, and both always return 0.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.nd.android.pandareader.shakeshare.ShakeShareGroup;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;

public class ShareNdAction extends NdAction {

    @Override
    public final String getActionName() {
        return "share";
    }

    @Override
    protected final int handleAction(WebView webView, NdActionLink ndAction2,
            ActionHandler actionHandler) {
        return handleAction(ndAction2, actionHandler, false);
    }

    @Override
    protected final int handleAction(NdActionLink ndAction2, ActionHandler actionHandler,
            boolean isContumeAction) {
        // When logged out, the flag goes as a plain extra on the login intent; when logged in, it
        // goes in a bundle on the ShakeShareGroup intent. getFlag must be non-null on both paths.
        if (!SessionManager.isLoggedIn()) {
            Intent loginIntent = new Intent(getActivity(), UserLoginActivity.class);
            loginIntent.putExtra("randomShareBook", ndAction2.getFlag().equals(
                    "1"));
            getActivity().startActivity(loginIntent);

        } else {
            Intent shareIntent = new Intent(getActivity(), ShakeShareGroup.class);
            Bundle bundle = new Bundle();
            if (ndAction2.getFlag().equals("1")) {
                bundle.putBoolean("randomShareBook", true);
            } else {
                bundle.putBoolean("randomShareBook", false);
            }
            shareIntent.putExtras(bundle);
            getActivity().startActivity(shareIntent);
        }
        return 0;
    }

}
