/*
 * Click listener bound to one guide step: any click on the view it is attached to dismisses that
 * step through GuideManager.
 */
package com.nd.android.pandareader.common.guide;

import android.view.View;

final class GuideClickListener implements View.OnClickListener {
	private final GuideStep step;
	
	GuideClickListener(GuideStep step) {
		this.step = step;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(View v) {
		GuideManager.dismiss(step);
	}
}
