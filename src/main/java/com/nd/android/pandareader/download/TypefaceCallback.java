/*
 * Filter that picks the typeface settings page among open activities. It keeps the finished
 * download, but accept checks only the activity's type.
 */
package com.nd.android.pandareader.download;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.ActivityFilter;
import com.nd.android.pandareader.setting.color.TypefaceActivity;

/**
 * Finds the typeface page that waits for a finished typeface download.
 */
final class TypefaceCallback implements ActivityFilter {
	final DownloadData data;

	TypefaceCallback(DownloadData data) {
		this.data = data;
	}

	@Override
	public final boolean accept(BaseActivity activity) {
		return activity instanceof TypefaceActivity;
	}
}
