/*
 * Handles the back button on the plug-in list. For that id it hides the waiting indicator if shown
 * and then finishes the activity; clicks from any other view id are ignored.
 */
package com.nd.android.pandareader.plugin;

import android.view.View;

import com.nd.android.pandareader_ssj.R;

final class PlugInCenterClickListener implements View.OnClickListener {
	final PlugInCenterActivity activity;

	PlugInCenterClickListener(PlugInCenterActivity plugInCenterActivity) {
		activity = plugInCenterActivity;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_back:
			if (activity.isWaiting()) {
				activity.hideWaiting();
			}
			activity.finish();
			break;
		}
	}
}
