/*
 * Holder for what a viewer launch carries: the intent, the external and read-only flags and the
 * shared CompressFileCache, with getters but no setters. The only constructor sets valid to true,
 * so every instance made through it reports valid.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.Intent;

final class ViewerLaunchParams {
	
	final ViewerActivity activity;
	
	private CompressFileCache compressFileCache = null;
	private boolean valid = false;
	private Intent intent = null;
	private boolean isExternal = false;
	private boolean isReadOnly = false;
	
	public ViewerLaunchParams(
		ViewerActivity activity,
		CompressFileCache compressFileCache,
		Intent intent, boolean isExternal,
		boolean isReadOnly) {
		
		this.activity = activity;
		
		this.compressFileCache = compressFileCache;
		this.valid = true;
		this.intent = intent;
		this.isExternal = isExternal;
		this.isReadOnly = isReadOnly;
	}

	public CompressFileCache getCompressFileCache() {
		return compressFileCache;
	}

	public boolean isValid() {
		return valid;
	}

	public Intent getIntent() {
		return intent;
	}

	public boolean isExternal() {
		return isExternal;
	}

	public boolean isReadOnly(){
		return isReadOnly;
	}
	
}
