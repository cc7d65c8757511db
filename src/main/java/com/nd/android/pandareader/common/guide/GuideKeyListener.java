/*
 * Key listener bound to one guide step. Back or Menu dismisses the step through GuideManager and
 * consumes the key, and every other key passes on.
 */
package com.nd.android.pandareader.common.guide;

import android.view.KeyEvent;
import android.view.View;

final class GuideKeyListener implements View.OnKeyListener {
	private final GuideStep step;
	
	GuideKeyListener(GuideStep step) {
		this.step = step;
	}
	
	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_MENU)) {
			GuideManager.dismiss(step);
			return true;
		}
		return false;
	}
}
