/*
 * Shows a full-screen, untitled guide screen built entirely in code: a FrameLayout background
 * holding two images and a start button. Every size and margin is a fixed fraction of the display
 * height, so the layout scales with height alone. The Back key is swallowed, so the user leaves
 * through the start button, whose behaviour lives in GuideButtonListener. Each pause records the
 * guide as seen through ShelfGuideSettings.
 */
package com.nd.android.pandareader.common.guide;

import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader_ssj.R;

public class ShelfGuideActivity extends BaseActivity {
	private int currentStep = 1;

	/**
	 * Pixel height of the default display, read once in onCreate; all widths, heights and margins
	 * below multiply it, widths included.
	 */
	int screenHeight;
	LayoutInflater inflater;

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish so closing the guide uses the no-animation resource for both
		// enter and exit.
		overridePendingTransition(R.anim.none, R.anim.none);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.isNeedSkinSwitch = false;
		// Both window requests come before super.onCreate and setContentView, because Android
		// rejects requestWindowFeature once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		this.settingContent = AppSettings.getInstance();
		this.inflater = LayoutInflater.from(this);
		Display display = getWindowManager().getDefaultDisplay();
		screenHeight = display.getHeight();
		
		FrameLayout rootLayout = new FrameLayout(this);
		FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		rootLayout.setLayoutParams(rootParams);
		rootLayout.setBackgroundResource(R.drawable.upgrade_bg);

		ImageView topImageView = new ImageView(this);
		topImageView
				.setBackgroundDrawable(getResources().getDrawable(R.drawable.upgrade_top));
		rootLayout.addView(topImageView);
		FrameLayout.LayoutParams modalTopParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		
		modalTopParams.gravity = Gravity.LEFT | Gravity.TOP;
		// With a 1280-pixel display the top image is 619 wide by 662 high, 166 down from the top.
		modalTopParams.height = (int) (screenHeight * 0.5171875f);
		modalTopParams.width = (int) (screenHeight * 0.48359376f);
		modalTopParams.topMargin = (int) (screenHeight * 0.1296875f);
		topImageView.setLayoutParams(modalTopParams);

		ImageView bottomImageView = new ImageView(this);
		
		bottomImageView
				.setBackgroundDrawable(getResources().getDrawable(R.drawable.upgrade_bottom));
		rootLayout.addView(bottomImageView);
		
		FrameLayout.LayoutParams bottomLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// With LEFT|TOP gravity the margins are offsets from the top-left corner; at 1280 this
		// gives a 592 by 238 image at left 114, top 802.
		bottomLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		bottomLayoutParams.height = (int) (screenHeight * 0.1859375f);
		bottomLayoutParams.width = (int) (screenHeight * 0.4625f);
		bottomLayoutParams.topMargin = (int) (screenHeight * 0.6265625f);
		bottomLayoutParams.leftMargin = (int) (screenHeight * 0.0890625f);
		bottomImageView.setLayoutParams(bottomLayoutParams);

		Button startButton = new Button(this);
		
		rootLayout.addView(startButton);
		FrameLayout.LayoutParams startButtonLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// BOTTOM gravity makes bottomMargin a distance up from the screen's lower edge; at 1280
		// the button is 550 by 74, sitting 198 above the bottom.
		startButtonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL
				| Gravity.BOTTOM;
		startButtonLayoutParams.bottomMargin = (int) (screenHeight * 0.1546875f);
		startButtonLayoutParams.height = (int) (screenHeight * 0.0578125f);
		startButtonLayoutParams.width = (int) (screenHeight * 0.4296875f);
		startButton.setLayoutParams(startButtonLayoutParams);
		startButton.setBackgroundResource(R.drawable.upgrade_start_selector);
		// The field initializer at the end of the class runs in the constructor, before onCreate,
		// so the listener is already set here.
		startButton.setOnClickListener(this.startClickListener);

		this.setContentView(rootLayout);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back so it cannot close the guide; every other key goes to the
		// base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSkinChanged(boolean byShake) {
		super.onSkinChanged(byShake);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Runs on every pause, so leaving by any route (the button, Home, another app) records the
		// guide as shown for this version.
		ShelfGuideSettings.getInstance().markGuideShown();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The listener is handed this activity.
	 */
	private View.OnClickListener startClickListener = new GuideButtonListener(this);
}
