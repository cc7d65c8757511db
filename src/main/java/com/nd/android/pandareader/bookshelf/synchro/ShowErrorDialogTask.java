/*
 * Shows a dialog on the given activity with the given message and a single confirm button.
 * showErrorFiles posts it through runOnUiThread, so the dialog is built on the UI thread.
 */
package com.nd.android.pandareader.bookshelf.synchro;

import android.app.Activity;

import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader_ssj.R;

final class ShowErrorDialogTask implements Runnable{
    private final Activity activity;

    private final String message;

    ShowErrorDialogTask(Activity activity, String message){
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run()
    {
        (new DialogBuilder(activity)).setTitle(R.string.hite_humoral).setMessage(message).setPositiveButton(R.string.label_confirm, new ErrorDialogConfirmListener(this)).show();
    }
}
