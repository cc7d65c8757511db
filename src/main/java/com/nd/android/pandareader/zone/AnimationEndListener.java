/*
 * Hides the download-animation overlay once the fly-to-shelf animation built by AnimationHandler
 * finishes; start and repeat events are ignored.
 */
package com.nd.android.pandareader.zone;

import android.view.View;
import android.view.animation.Animation;

import com.nd.android.pandareader_ssj.R;

final class AnimationEndListener implements Animation.AnimationListener {
	
	final AnimationHandler handler;

	AnimationEndListener(AnimationHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// The layout is looked up through the helper's activity on each call, so it hides whatever
		// overlay is currently inflated.
		handler.helper.activity.findViewById(R.id.download_anim_layout).setVisibility(View.GONE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

}
