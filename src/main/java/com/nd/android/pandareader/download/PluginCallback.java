/*
 * Filter that picks the plug-in detail page among open activities. It keeps the finished download,
 * but accept checks only the activity's type, so every PlugInDetailActivity passes.
 */
package com.nd.android.pandareader.download;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.ActivityFilter;
import com.nd.android.pandareader.plugin.PlugInDetailActivity;

/**
 * Finds the plug-in page that waits for a finished plug-in download.
 */
final class PluginCallback implements ActivityFilter {
	final DownloadData data;

	PluginCallback(DownloadData data) {
		this.data = data;
	}

	@Override
	public final boolean accept(BaseActivity activity) {
		return activity instanceof PlugInDetailActivity;
	}
}
