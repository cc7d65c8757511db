/*
 * Negative button of the delete confirmation: it only dismisses the dialog, so no task is started
 * and the history stays as it was.
 */
package com.nd.android.pandareader.zone.thirdpart;

import android.content.DialogInterface;

/**
 * Closes the delete confirmation without deleting.
 */
final class ConfirmCancelListener implements DialogInterface.OnClickListener
{
    ConfirmCancelListener( DeleteDialogListener parent )
    {
        this.parent = parent;
    }
    
    @Override
    public final void onClick( DialogInterface dialog, int which )
    {
        dialog.dismiss();
    }
    
    final DeleteDialogListener parent;
}
