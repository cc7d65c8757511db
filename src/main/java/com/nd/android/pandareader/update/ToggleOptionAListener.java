/*
 * Flips the clicked view's selected state and stores the new value through SettingsPrefs as the
 * check-update assist setting.
 */
package com.nd.android.pandareader.update;

import android.view.View;

final class ToggleOptionAListener implements View.OnClickListener {

	final UpdateChecker owner;
	
	ToggleOptionAListener(UpdateChecker owner) {
		this.owner = owner;
	}
	
	public final void onClick(View view) {
		boolean newType = view.isSelected() ? false : true;
		view.setSelected(newType);
		SettingsPrefs.setCheckUpdateAssist(newType);
	}
}
