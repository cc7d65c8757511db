/*
 * Keeps a text label in step with a SeekBar, showing the activity's getPageLabel for each new
 * progress value. Touch start and stop are ignored, and a null label is skipped.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.widget.SeekBar;
import android.widget.TextView;

final class ProgressTextListener implements SeekBar.OnSeekBarChangeListener {
    final MagazineOnlineActivity activity;
    private final TextView progressText;

ProgressTextListener(MagazineOnlineActivity activity, TextView progressText) {
    this.activity = activity;
    this.progressText = progressText;
}

public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    if (progressText != null)
        progressText.setText(activity.getPageLabel(progress));
}

public final void onStartTrackingTouch(SeekBar seekBar) {}

public final void onStopTrackingTouch(SeekBar seekBar) {}
}
