package com.nd.android.pandareader.plugin;

/**
 * 错误页面上"重试"的监听器
 */
public abstract class SelectionState {

	/**
	 * 重新加载
	 */
	public abstract void retry();
}
