/*
 * Keeps the jump target, the strip selection and the status label in step with the seek bar. The
 * progress value serves directly as the page index for all three.
 */
package com.nd.android.pandareader.bookread.ndb;

import android.widget.Gallery;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nd.android.pandareader_ssj.R;

/**
 * Moving the seek bar of the jump panel selects the same page in the thumbnail strip, shows its
 * label and makes it the page to jump to.
 */
final class SeekBarChangeHandler implements SeekBar.OnSeekBarChangeListener {
    final MagazineActivity activity;
    private final Gallery gallery;
    private final SeekBar seekBar;

    SeekBarChangeHandler(MagazineActivity activity, Gallery gallery, SeekBar seekBar) {
        this.activity = activity;
        this.gallery = gallery;
        this.seekBar = seekBar;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only user drags move the strip and set ready, so a setProgress made from code does not
        // select anything in the strip.
        if (fromUser) {
            activity.ready = true;
            gallery.setSelection(progress);
        }
        // jumpPage and the label are updated on every change, whether made by the user or by code.
        activity.jumpPage = progress;
        ((TextView) activity.findViewById(R.id.Seekbar_Status)).setText(activity.document.getPageLabel(progress));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
        // Reads the final position once more when the finger lifts.
        activity.jumpPage = bar.getProgress();
    }
}
