/*
 * Handles a pick from the long-press menu that KeyWordLongClickListener opens. It closes that menu
 * and opens a confirm dialog titled by the picked item, handing the item index and the keyword
 * position to ConfirmDeleteListener.
 */
package com.nd.android.pandareader.zone.thirdpart;

import android.content.DialogInterface;

import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader_ssj.R;

final class DeleteDialogListener implements DialogInterface.OnClickListener
{
    /**
     * Index taken from the long-pressed label's tag; it is passed on unchanged to
     * ConfirmDeleteListener.
     */
    private final int position;
    final KeyWordLongClickListener parent;
    
    DeleteDialogListener( KeyWordLongClickListener parent, int position )
    {
        this.parent = parent;
        this.position = position;
    }
    
    @Override
    public final void onClick( final DialogInterface dialog, final int which )
    {
        dialog.dismiss();
        DialogBuilder builder = new DialogBuilder( parent.searcher.container.getContext() );
        // which is the menu item index and selects the title from the two-entry HINT_TEXT_IDS, so
        // the menu must offer exactly two items.
        builder.setTitle( Searcher.HINT_TEXT_IDS[which] ).setPositiveButton( R.string.common_button_confirm, new ConfirmDeleteListener( this, which, position ) )
            .setNegativeButton( R.string.common_button_cancel, new ConfirmCancelListener( this ) );
        builder.show();
    }
}
