/*
 * Prepares the note editor after layout, for as long as the activity's guideDismissed field is
 * false. It binds the LineEditText into the activity's noteEditText field and styles its ruled
 * lines. It may open the share chooser by simulating a click, either once on request or once for
 * the guide. It ends by calling setGuideDismissed.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.ViewTreeObserver;

import com.nd.android.pandareader.common.view.LineEditText;
import com.nd.android.pandareader_ssj.R;

final class NoteShareLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final NoteShareActivity activity;

    NoteShareLayoutListener(NoteShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGlobalLayout() {
        if (!this.activity.guideDismissed) {
            // Other code reads activity.noteEditText, including the click listener and handler, so
            // the field is assigned here before use.
            this.activity.noteEditText = (LineEditText) this.activity.findViewById(R.id.edit_note);
            this.activity.noteEditText.setLineColor(this.activity.getResources().getColor(R.color.line_color));
            this.activity.noteEditText.setLineWidth(0.5f);
            if (this.activity.performClickChoice) {
                NoteShareActivity.clearPerformClickChoice(this.activity);
                // The flag is cleared before the chooser is opened, so the click is simulated only once.
                this.activity.findViewById(R.id.btn_share_choice).performClick();
            }
            // Guide handling is separate from performClickChoice, and disableGuide runs before the
            // click.
            if (this.activity.isGuideEnabled()) {
                NoteShareActivity.disableGuide(this.activity);
                this.activity.findViewById(R.id.btn_share_choice).performClick();
            }
            NoteShareActivity.setGuideDismissed(this.activity);
        }
    }
}
