/*
 * Copies the file into PlugInHelper.pluginDir as fileName, then posts HANDLE_MESSAGE_1300 so
 * PlugInDetailHandler hides its wait view and refreshes. The copy's result is not checked before
 * posting.
 */
package com.nd.android.pandareader.plugin;

import java.io.File;

/**
 * 安装已下载的库类增强器：复制到增强器目录后刷新状态
 */
final class BrightnessCallback extends Thread {

	final PlugInDetailActivity activity;

	private final File file;

	private final String fileName;

	BrightnessCallback(PlugInDetailActivity activity, File file, String fileName) {
		this.activity = activity;
		this.file = file;
		this.fileName = fileName;
	}

	@Override
	public final void run() {
		PlugInHelper.copy(file, new File(PlugInHelper.pluginDir + fileName));
		activity.handler.sendEmptyMessage(PlugInCenterHandler.HANDLE_MESSAGE_1300);
	}
}
