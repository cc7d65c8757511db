package com.nd.android.pandareader.bookread.text;

import android.view.ViewTreeObserver;

import com.nd.android.pandareader.common.view.LineEditText;
import com.nd.android.pandareader_ssj.R;

/**
 * Sets up the note editor once the layout has been drawn, while the guide has not been dismissed.
 */
final class NoteShareLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final NoteShareActivity activity;

    NoteShareLayoutListener(NoteShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGlobalLayout() {
        // This listener can fire on every layout pass, so the steps below can repeat until
        // guideDismissed is set.
        if (!this.activity.guideDismissed) {
            this.activity.noteEditText = (LineEditText) this.activity.findViewById(R.id.edit_note);
            this.activity.noteEditText.setLineColor(this.activity.getResources().getColor(R.color.line_color));
            this.activity.noteEditText.setLineWidth(0.5f);
            if (this.activity.performClickChoice) {
                NoteShareActivity.restoreDraft(this.activity);
                // The chooser is opened only after restoring the draft, so the checkboxes show the
                // restored flags.
                this.activity.findViewById(R.id.btn_share_choice).performClick();
            }
            if (this.activity.isGuideEnabled()) {
                NoteShareActivity.showGuide(this.activity);
                // The chooser is also opened when the guide is shown.
                this.activity.findViewById(R.id.btn_share_choice).performClick();
            }
            NoteShareActivity.onEditorReady(this.activity);
        }
    }
}
