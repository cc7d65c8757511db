/*
 * Activity filter that matches only ShakeShareActivity instances; OpenDownloadListener uses it to
 * choose the context that opens a PDF.
 */
package com.nd.android.pandareader;

import com.nd.android.pandareader.common.ActivityFilter;
import com.nd.android.pandareader.shakeshare.ShakeShareActivity;

final class ShakeShareFilter implements ActivityFilter {

	final OpenDownloadListener owner;
	
	ShakeShareFilter(OpenDownloadListener owner) {
		this.owner = owner;
	}
	
	@Override
	public final boolean accept(BaseActivity activity) {
		return activity != null && activity instanceof ShakeShareActivity;
	}
}
