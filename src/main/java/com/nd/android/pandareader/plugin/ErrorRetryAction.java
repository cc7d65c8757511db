/*
 * Calls the error page owner's retry() whenever the action handler it is registered on reports
 * completion.
 */
package com.nd.android.pandareader.plugin;

import com.nd.android.pandareader.zone.ndaction.ActionResultListener;

final class ErrorRetryAction extends ActionResultListener{

	final ErrorPageView owner;
	ErrorRetryAction(ErrorPageView errorPageView) {
		owner = errorPageView;
	}

	@Override
	public final void onComplete() {
		owner.reloadListener.retry();
	}
}
