/*
 * Null-checks the error page before hiding it, because loadPlugInCenter is called again even when
 * no page exists.
 */
package com.nd.android.pandareader.plugin;

/**
 * 增强器中心加载失败后重试：隐藏错误页面并重新加载列表
 */
final class PlugInCenterRetryListener extends SelectionState {

	final PlugInCenterActivity activity;

	PlugInCenterRetryListener(PlugInCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void retry() {
		if (activity.errorPage != null)
			activity.errorPage.hide();
		activity.loadPlugInCenter();
	}
}
