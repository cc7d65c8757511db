/*
 * Opens a file-operation menu when a keyword label is long-pressed in history mode. In any other
 * mode it returns false, so the long press is not consumed.
 */
package com.nd.android.pandareader.zone.thirdpart;

import android.view.View;

import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader_ssj.R;

final class KeyWordLongClickListener implements View.OnLongClickListener
{
    KeyWordLongClickListener( Searcher searcher )
    {
        this.searcher = searcher;
    }
    
    @Override
    public final boolean onLongClick( View view )
    {
        boolean retval = false;
        if( searcher.mode == 0 )
        {
            retval = true;
            // The tag is the keyword index set by createKeyWordView or refreshKeyWordTable; a
            // label without an Integer tag would fail this cast.
            final int index = ( (Integer)view.getTag() ).intValue();
            DialogBuilder builder = new DialogBuilder( searcher.container.getContext() );
            builder.setTitle( R.string.fileoperationtitle ).setItems( R.array.search_delete_nemu,
            new DeleteDialogListener( this, index ) ).setNegativeButton( R.string.common_button_cancel, new MenuCancelListener( this ) );
            builder.show();
        }
        return retval;
    }
    
    final Searcher searcher;
}
