/*
 * Handles the voice radio buttons: any running playback is stopped first, then the checked button
 * is mapped to a voice number on the current mode.
 */
package com.nd.android.pandareader.listen;

import android.widget.RadioGroup;

import com.nd.android.pandareader_ssj.R;

final class VoiceSelectListener implements android.widget.RadioGroup.OnCheckedChangeListener {
	final ListenModeController controller;

	VoiceSelectListener(ListenModeController controller) {
		this.controller = controller;
	}

	public final void onCheckedChanged(RadioGroup group, int checkedId) {
		// Because playback is stopped, the new voice takes effect only when reading is started
		// again.
		if (controller.currentMode.getState() != 0) {// 当前正在播放
			controller.stopListen(false, true);
			controller.setPlayIcon(0);// 设置成停止图标
		}

		// Each button maps to a fixed voice number: GD 2, Girl 0, Boy 1, SC 3; any other id leaves
		// the voice unchanged.
		switch (checkedId) {
		case R.id.RadioButtonGD:
			controller.currentMode.setVoice(2);
			break;
		case R.id.RadioButtonGirl:
			controller.currentMode.setVoice(0);
			break;
		case R.id.RadioButtonBoy:
			controller.currentMode.setVoice(1);
			break;
		case R.id.RadioButtonSC:
			controller.currentMode.setVoice(3);
			break;
		}
	}
}
