/*
 * Click handler for the "switch to local reading" dialog's cancel button that just closes the
 * dialog, leaving the stopped reading stopped.
 */
package com.nd.android.pandareader.listen;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    final SynthesizerPlayerAdapter owner;

    DismissClickListener(SynthesizerPlayerAdapter owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
