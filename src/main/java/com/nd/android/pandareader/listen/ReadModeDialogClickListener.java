/*
 * Handles the "switch to local reading" button shown after a synthesis error: closes the dialog,
 * then simulates a tap on the read-mode layout so its own click handler does the switch.
 */
package com.nd.android.pandareader.listen;

import android.content.DialogInterface;
import android.view.View;

import com.nd.android.pandareader_ssj.R;

final class ReadModeDialogClickListener implements DialogInterface.OnClickListener {
    final SynthesizerPlayerAdapter owner;

    ReadModeDialogClickListener(SynthesizerPlayerAdapter owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The activity or view may be gone by the time the button is pressed; then only the
        // dismissal happens.
        if (owner.controller.activity != null) {
            View v = owner.controller.activity.findViewById(R.id.LinearLayoutReadMode);
            if (v != null) v.performClick();
        }
    }
}
