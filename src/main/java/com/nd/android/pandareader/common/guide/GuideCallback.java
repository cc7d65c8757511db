/*
 * Declares one callback that receives the guide step that was dismissed.
 */
package com.nd.android.pandareader.common.guide;

public interface GuideCallback {
	public void onStepDismissed(GuideStep step);
}
