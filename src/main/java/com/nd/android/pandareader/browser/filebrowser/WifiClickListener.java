/*
 * Menu handler that hides the option menu and opens the system Wi-Fi settings screen as a new
 * activity over the browser.
 */
package com.nd.android.pandareader.browser.filebrowser;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/**
 * The Wi-Fi item of the menu opens the system Wi-Fi settings.
 */
final class WifiClickListener implements View.OnClickListener {
	final FileBrowser browser;

	WifiClickListener(FileBrowser browser) {
		this.browser = browser;
	}

	@Override
	public final void onClick(View v) {
		browser.optionMenu.hide();
		browser.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	}
}
