/*
 * Background reload that reinstalls the built-in schemes, rereads the scheme files into
 * owner.schemes, and restores the scheme for the current day or night mode. It then posts message
 * 0 so RefreshHandler rebuilds the grid on the main thread.
 */
package com.nd.android.pandareader.setting;

import com.nd.android.pandareader.util.file.FileNameUtil;
import com.nd.android.pandareaderlib.util.LogUtils;

final class ReloadTask implements Runnable {
	final ThemeSettingPanel owner;

	ReloadTask(ThemeSettingPanel owner) {
		this.owner = owner;
	}

	public final void run() {
		this.owner.loadBuiltinSchemes();
		this.owner.schemes = this.owner.loadSchemes();
		try {
			if (AppSettings.getInstance().isDayMode() == true) {
				ReaderSchemeLoader.restoreScheme(AppSettings.getInstance().getDaySchemeName());
			} else {
				ReaderSchemeLoader.restoreScheme(AppSettings.getInstance().getNightSchemeName());
			}
		} catch (Exception e) {
			LogUtils.error(e);
		}
		this.owner.handler.sendEmptyMessage(0);
	}
}
