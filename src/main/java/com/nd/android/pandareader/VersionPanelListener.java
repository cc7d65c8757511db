/*
 * Click handler on the about screen: on each click it reads the version name from DeveloperConfig
 * and shows it as a toast.
 */
package com.nd.android.pandareader;

import android.view.View;
import com.nd.android.pandareader.common.ToastUtil;

/**
 * A click on the version panel shows the installed version.
 */
final class VersionPanelListener implements View.OnClickListener {

	final AboutActivity activity;

	VersionPanelListener(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		String version = DeveloperConfig.getInstance().getVersionName();
		// With no version name, nothing is shown.
		if (version != null) {
			ToastUtil.show(version);
		}
	}
}
