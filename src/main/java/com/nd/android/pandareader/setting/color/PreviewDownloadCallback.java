/*
 * Download callback for a typeface preview image: on error it deletes the target file, and on
 * success it sends empty message 0 to its handler, which is a PreviewImageHandler in
 * TypefaceViewBinder.
 */
package com.nd.android.pandareader.setting.color;

import android.os.Handler;

import com.nd.android.pandareader.download.DownloadCallback;

import java.io.File;

final class PreviewDownloadCallback extends DownloadCallback {

	final TypefaceViewBinder binder;
	private final Handler handler;
	private final File file;

	PreviewDownloadCallback(TypefaceViewBinder binder, Handler handler, File file) {
		this.binder = binder;
		this.handler = handler;
		this.file = file;
	}

	@Override
	public void onError(int type, Exception exception) {
		this.file.delete();
	}

	@Override
	public void onSuccess(Object result, String responseText) {
		this.handler.sendEmptyMessage(0);
	}

}
