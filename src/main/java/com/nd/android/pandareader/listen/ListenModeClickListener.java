/*
 * Handles a tap on the listen-mode settings button, and always halts playback first: if the player
 * is still preparing, the session is stopped outright, and if it is playing (state 1), it is
 * paused. With listen mode 1 it then opens the external TTS service's configuration screen by
 * explicit class name. Otherwise it swaps the top bar for the settings panel and loads that
 * panel's controls from the saved speech speed and the current player's voice.
 */
package com.nd.android.pandareader.listen;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader_ssj.R;

final
class ListenModeClickListener implements View.OnClickListener {
    /**
     * Shared controller whose package-visible fields (activity, currentMode, settingShown) this
     * listener reads and writes directly.
     */
    final ListenModeController controller;

    ListenModeClickListener(ListenModeController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        if (AppSettings.getInstance().getListenMode() == 1) {
            // Icon status 2 shows the start button, so the panel reads as paused before playback
            // is halted below.
            this.controller.setPlayIcon(2);
            if ((this.controller.activity != null)
                && (this.controller.activity.isWaiting())) {
                // While waiting, the player has not begun speaking, so a pause would have nothing
                // to act on; a full stop is used instead.
                this.controller.stopListen(false, true);
            } else if ((this.controller.currentMode != null)
                && (this.controller.currentMode.getState() == 1)) {
                this.controller.currentMode.pause();
            }
            Intent intent = new Intent();
            intent.setClassName("com.quararex.tts.service",
                "com.quararex.tts.config.TtsConfig");
            this.controller.activity.startActivity(intent);
        } else {
            if (this.controller.activity == null) {
                return;
            }
            if (this.controller.currentMode == null) {
                return;
            }

            // The controller reads settingShown in handleTouch and hideListenPanel to route taps
            // and keep the listen panel open.
            this.controller.settingShown = true;
            this.controller.activity.findViewById(R.id.LinearLayouttop)
                .setVisibility(View.GONE);
            this.controller.activity.findViewById(R.id.LinearLayoutSetting)
                .setVisibility(View.VISIBLE);
            this.controller.setPlayIcon(2);

            if (this.controller.activity.isWaiting())
                this.controller.stopListen(false, true);
            else if (this.controller.currentMode.getState() == 1) {
                this.controller.currentMode.pause();
            }

            ((SeekBar) this.controller.activity.findViewById(R.id.listen_volume_seekBar))
                .setProgress(AppSettings.getInstance().getSpeechSpeed() - 1);

            // Voices 0 to 3 each check one radio button; any other voice leaves the group's
            // current selection unchanged.
            switch (this.controller.currentMode.getVoice()) {
            case 0:
                ((RadioGroup) this.controller.activity.findViewById(R.id.radioGroup1))
                    .check(R.id.RadioButtonGirl);
                break;

            case 1:
                ((RadioGroup) this.controller.activity.findViewById(R.id.radioGroup1))
                    .check(R.id.RadioButtonBoy);
                break;

            case 2:
                ((RadioGroup) this.controller.activity.findViewById(R.id.radioGroup1))
                    .check(R.id.RadioButtonGD);
                break;

            case 3:
                ((RadioGroup) this.controller.activity.findViewById(R.id.radioGroup1))
                    .check(R.id.RadioButtonSC);
                break;

            default:
            }
        }
    }

}
