/*
 * Links the speed seek bar to the current mode: dragging stops any playback, and releasing it sets
 * the new speed.
 */
package com.nd.android.pandareader.listen;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
	final ListenModeController controller;

	ProgressSeekListener(ListenModeController controller) {
		this.controller = controller;
	}

	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	public final void onStartTrackingTouch(SeekBar seekBar) {
		if (controller.currentMode.getState() != 0) {
			controller.stopListen(false, true);
			controller.setPlayIcon(0);// 设置成停止图标
		}
	}

	public final void onStopTrackingTouch(SeekBar seekBar) {
		// Speed is progress plus one, so the lowest bar position 0 gives speed 1 rather than 0;
		// playback stays stopped until restarted.
		controller.currentMode.setSpeed(seekBar.getProgress() + 1);
	}
}
