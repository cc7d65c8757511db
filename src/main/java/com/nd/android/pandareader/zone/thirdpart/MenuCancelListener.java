/*
 * Cancel button of a keyword's delete menu: it only dismisses the dialog; the
 * KeyWordLongClickListener that built it is kept as parent.
 */
package com.nd.android.pandareader.zone.thirdpart;

import android.content.DialogInterface;

/**
 * Closes the delete menu of a keyword.
 */
final class MenuCancelListener implements DialogInterface.OnClickListener
{
    MenuCancelListener( KeyWordLongClickListener parent )
    {
        this.parent = parent;
    }
    
    @Override
    public final void onClick( DialogInterface dialog, int which )
    {
        dialog.dismiss();
    }
    
    final KeyWordLongClickListener parent;
}
