/*
 * Handles the "logout" action. A toast refuses it while a sync is running; otherwise, when a
 * session exists, a confirm dialog built from the link's URL text is shown. With no session, the
 * login-label toast appears.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.app.Dialog;
import android.webkit.WebView;

import com.nd.android.pandareader.bookshelf.synchro.SynchroManager;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.util.ConfirmDialogs;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader_ssj.R;

public class LogoutNdAction extends NdAction {

	@Override
	protected final int handleAction(WebView webView, NdActionLink ndAction, ActionHandler handler) {
		super.handleAction(webView, ndAction, handler);
		// The sync check comes first, so a running sync blocks logout even when a session is
		// active.
		if (SynchroManager.isSyncStarted())
			ToastUtil.show(R.string.hint_syncing_by_logout);
		else if (SessionManager.getCurrentSession() != null) {
			Dialog dialog = ConfirmDialogs.createConfirmDialogWithText(getActivity(),
					1000, ndAction.getUrl(), new LogoutCallback());
			dialog.show();
		} else
			ToastUtil.show(R.string.login_label);
		return 0;
	}

	@Override
	public final String getActionName() {
		return "logout";
	}

}
