/*
 * Handles the "installsoft" action by asking DialogHelper to confirm network use, handing it an
 * InstallSoftCallback built from this action and the link.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.webkit.WebView;

import com.nd.android.pandareader.bookread.ndb.ui.DialogHelper;

public class InstallSoftNdAction extends NdAction {

	@Override
	protected final int handleAction(WebView webView, NdActionLink ndAction, ActionHandler handler) {
		super.handleAction(webView, ndAction, handler);
		DialogHelper.confirmNetwork(getActivity(), new InstallSoftCallback(this, ndAction));
		return 0;
	}

	@Override
	protected final int handleActionNoView(NdActionLink ndAction, ActionHandler handler, boolean confirmed) {
		// The no-view path reuses handleAction with a null WebView and handler; the confirmed flag
		// is not read.
		return handleAction(null, ndAction, null);
	}

	@Override
	public final String getActionName() {
		return "installsoft";
	}

}
