package com.nd.android.pandareader.common.view;

/**
 * 是否可以加载URL
 */
public interface OnLoadUrlListener {

	/**
	 * 是否可以加载URL
	 */
	public boolean canLoadUrl();
}
