/*
 * Handles the "help" action by asking HelpFileManager for the help path of the current activity
 * and opening that file. When HelpFileManager reports the file missing, a help-not-found toast is
 * shown instead.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.webkit.WebView;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.util.help.HelpFileManager;
import com.nd.android.pandareader_ssj.R;

public class HelpNdAction extends NdAction {

	@Override
	protected final int handleAction(WebView webView, NdActionLink ndAction, ActionHandler handler) {
		super.handleAction(webView, ndAction, handler);
        String helpPath=HelpFileManager.getHelpPath(getActivity());
        
        if (HelpFileManager.exists(helpPath,getActivity())) {
            HelpFileManager.open(getActivity(), helpPath);
        } else {
            ToastUtil.show(R.string.help_not_exist);
        }

		return 0;
	}

	@Override
	public final String getActionName() {
		return "help";
	}

}
