/*
 * Flips the clicked view's selected state and saves the new value through SettingsPrefs as the
 * check-update no-hint setting.
 */
package com.nd.android.pandareader.update;

import android.view.View;

final class ToggleOptionBListener implements View.OnClickListener {

	final UpdateChecker owner;
	
	ToggleOptionBListener(UpdateChecker owner) {
		this.owner = owner;
	}
	
	public final void onClick(View view) {
		boolean newType = view.isSelected() ? false : true;
		view.setSelected(newType);
		SettingsPrefs.setCheckUpdateNoHint(newType);
	}
}
