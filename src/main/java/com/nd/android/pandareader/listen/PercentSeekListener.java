/*
 * Links the position seek bar to reading: dragging stops any playback, the percent label follows
 * the bar, and releasing it hands the new position to the callback as a fraction.
 */
package com.nd.android.pandareader.listen;

import android.widget.SeekBar;
import android.widget.TextView;

import com.nd.android.pandareader_ssj.R;

final class PercentSeekListener implements SeekBar.OnSeekBarChangeListener {
    final ListenModeController controller;

    PercentSeekListener(ListenModeController controller) {
        this.controller = controller;
    }

    /**
     * The label shows tenths of a percent plus a literal "0%": progress 456 gives 45.6, then
     * "45.60%".
     */
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        ((TextView) (controller.activity.findViewById(R.id.TextViewPercent)))
                .setText(new StringBuilder(String.valueOf(seekBar.getProgress() / 10f)).append("0%")
                        .toString());
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
        if (controller.currentMode.getState() != 0) {
            controller.stopListen(false, true);
            controller.setPlayIcon(0);// 设置成停止图标
        }
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
        // Same progress scaled to a fraction, e.g. 456 becomes 0.456; reading is not restarted
        // here.
        controller.callback.onProgress(seekBar.getProgress() / 1000f);
    }
}
