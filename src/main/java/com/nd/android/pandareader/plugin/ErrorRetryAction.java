package com.nd.android.pandareader.plugin;

import com.nd.android.pandareader.zone.ndaction.ActionCallback2;

final class ErrorRetryAction extends ActionCallback2{

	final ErrorPageView owner;
	ErrorRetryAction(ErrorPageView errorPageView) {
		owner = errorPageView;
	}

	@Override
	public final void onComplete() {
		owner.reloadListener.retry();
	}
}
