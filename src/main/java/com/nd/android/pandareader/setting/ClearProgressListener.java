/*
 * Passes the file operation's completion callback on to ClearCacheActivity.onClearFinished, the
 * activity's only signal from here that clearing has ended.
 */
package com.nd.android.pandareader.setting;

import com.nd.android.pandareader.util.file.FileProgressListener;

/**
 * 清除缓存的进度：全部完成后通知界面
 */
final class ClearProgressListener implements FileProgressListener {

	final ClearCacheActivity activity;

	ClearProgressListener(ClearCacheActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onFinished() {
		activity.onClearFinished();
	}
}
