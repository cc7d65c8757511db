/*
 * Opens the Setting screen for setting links, ignoring the link's parameters and always returning
 * 0; getActivity must return a non-null activity.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.content.Intent;
import android.webkit.WebView;

import com.nd.android.pandareader.setting.Setting;

public class SettingNdAction extends NdAction {
    @Override
    public final String getActionName() {
        return "setting";
    }

    @Override
    protected final int handleAction(WebView paramWebView,
                                     NdActionLink ndAction2,
                                     ActionHandler actionHandler) {
        super.handleAction(paramWebView, ndAction2, actionHandler);
        Intent intent = new Intent(getActivity(), Setting.class);
        getActivity().startActivity(intent);
        return 0;
    }
}
