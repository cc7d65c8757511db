/*
 * Hides any error page and starts a new PlugInInfoLoader thread, which posts its own wait, detail
 * or failure message.
 */
package com.nd.android.pandareader.plugin;

/**
 * 增强器详情加载失败后重试：隐藏错误页面并重新获取详情
 */
final class PlugInDetailRetryListener extends SelectionState {

	final PlugInDetailActivity activity;

	PlugInDetailRetryListener(PlugInDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void retry() {
		if (activity.errorPage != null)
			activity.errorPage.hide();
		new PlugInInfoLoader(activity).start();
	}
}
