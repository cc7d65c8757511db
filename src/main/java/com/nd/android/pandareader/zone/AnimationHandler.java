/*
 * Plays the download animation when InfoBrowserHelper posts a message: the overlay shrinks and
 * slides from where it sits toward a fixed spot near the bottom left of the screen. The message
 * content is ignored. When download sound is enabled the sound plays here, and the end listener
 * hides the overlay.
 */
package com.nd.android.pandareader.zone;

import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;

final class AnimationHandler extends Handler {
	
	final InfoBrowserHelper helper;

	AnimationHandler(InfoBrowserHelper helper) {
		this.helper = helper;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		// Target x is one sixteenth of the screen width; for example 1080 pixels gives 67.
		int dstLeft = helper.activity.getResources().getDisplayMetrics().widthPixels / 16;
		// Precedence subtracts only half of 50 dp: with a height of 1920 and dpToPixels(50)
		// returning 150, the target y is 1920 - 75 = 1845.
		int dstBottom = helper.activity.getResources().getDisplayMetrics().heightPixels - ReaderUtils.dpToPixels(50.0F) / 2;
		int dstBook[] = { dstLeft, dstBottom };

		// 获取开始的位置
		int srcBook[] = new int[2];
		// Start point is the overlay's current position in the window, so the overlay must already
		// be inflated and visible, which showDownloadAnim ensures.
		helper.activity.findViewById(R.id.download_anim_layout).getLocationInWindow(srcBook);

		AnimationSet animationSet = new AnimationSet(true);

		// Shrinks to 20% on both axes around the view's centre over one second.
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.f, 0.2f, 1.f, 0.2f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(1000);

		// The translation is relative to the start, so the offsets are destination minus source;
		// for example a source of (400, 900) and target (67, 1845) gives (-333, 945).
		int diffX = dstBook[0] - srcBook[0];
		int diffY = dstBook[1] - srcBook[1];
		TranslateAnimation translateAnimation = new TranslateAnimation(0, diffX, 0, diffY);
		translateAnimation.setDuration(1000);
		translateAnimation.setFillAfter(true);

		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(translateAnimation);
		animationSet.setAnimationListener(new AnimationEndListener(this));
		// Sound starts together with the animation, so showDownloadAnim plays it only on its
		// no-animation branch.
		if (AppSettings.getInstance().isDownloadSoundEnabled()) {
			helper.playDownloadSound();
		}
		helper.activity.findViewById(R.id.download_anim_layout).startAnimation(animationSet);
	}

}
