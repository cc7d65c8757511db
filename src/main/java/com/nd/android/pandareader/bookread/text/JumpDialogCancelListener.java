/*
 * Handles the jump dialog's cancel button. It reaches the percent input through the listener that
 * built the dialog, hides the soft keyboard from it and then dismisses the dialog.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.DialogInterface;

import com.nd.android.pandareader.util.ReaderUtils;

final class JumpDialogCancelListener implements android.content.DialogInterface.OnClickListener {
    final JumpDialogClickListener owner;

    JumpDialogCancelListener(JumpDialogClickListener jumpdialogclicklistener) {
        owner = jumpdialogclicklistener;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        ReaderUtils.hideSoftKeyboard(owner.activity.editText);
        dialoginterface.dismiss();
    }
}
