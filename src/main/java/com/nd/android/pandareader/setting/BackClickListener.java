/*
 * Back-button handler that slides the scheme panel out through ThemeSettingPanel.animatePanel with
 * false, logging anything thrown rather than letting it escape the click.
 */
package com.nd.android.pandareader.setting;

import android.view.View;

import com.nd.android.pandareaderlib.util.LogUtils;

final class BackClickListener implements View.OnClickListener {
	final ThemeSettingPanel owner;

	BackClickListener(ThemeSettingPanel owner) {
		this.owner = owner;
	}

	public final void onClick(View view) {
		try {
			ThemeSettingPanel.animatePanel(this.owner, false);
		} catch (Throwable e) {
			LogUtils.error(e);
		}
	}
}
