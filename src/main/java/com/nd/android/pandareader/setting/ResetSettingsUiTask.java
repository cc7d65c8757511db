/*
 * Refreshes the UI after a reset: reloads the skin and refreshes the settings screen. If the
 * screen has a parent activity, a Setting parent is told through onSkinChanged(false); any other
 * parent has the skin applied directly.
 */
package com.nd.android.pandareader.setting;

import android.app.Activity;

import com.nd.android.pandareader.skin.SkinManager;

final class ResetSettingsUiTask implements Runnable {
	ResetSettingsUiTask(final ResetSettingsTask task){
		owner = task;
	}
	@Override
	public final void run(){
		SkinManager.getInstance().reload();
		owner.owner.activity.refreshSettings();
		Activity parentActivity = owner.owner.activity.getParent();
		if (parentActivity != null)
			if (parentActivity instanceof Setting) {
				((Setting) parentActivity).onSkinChanged(false);
			} else {
				SkinManager.getInstance().applySkin(parentActivity);
			}
	}
	final ResetSettingsTask owner;
}
