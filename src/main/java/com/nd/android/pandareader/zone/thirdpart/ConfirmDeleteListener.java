/*
 * Runs the deletion once the user confirms. The dialog closes, and any service task still held by
 * the Searcher is detached and cancelled. A new DeleteHistoryTask, built from the Searcher's
 * taskFactory and taskCallback, then takes its place in serviceTask.
 */
package com.nd.android.pandareader.zone.thirdpart;

import android.content.DialogInterface;

/**
 * Deletes after confirmation: menu item 0 deletes the keyword at the position, item 1 the whole
 * history.
 */
final class ConfirmDeleteListener implements DialogInterface.OnClickListener
{
    ConfirmDeleteListener( DeleteDialogListener parent, int which, int position )
    {
        this.parent = parent;
        this.which = which;
        this.position = position;
    }
    
    @Override
    public final void onClick( DialogInterface dialog, int button )
    {
        dialog.dismiss();
        Searcher searcher = parent.parent.searcher;
        if( searcher.serviceTask != null )
        {
            searcher.serviceTask.detachListener();
            searcher.serviceTask.cancel( true );
        }
        searcher.serviceTask = new DeleteHistoryTask( searcher.taskFactory, searcher.taskCallback );
        // Item 0 with an index inside keyWords sends that one keyword; every other case sends an
        // empty array, e.g. item 0 with position 5 and three keywords.
        if( which == 0 && searcher.keyWords != null && position >= 0 && position < searcher.keyWords.size() )
        {
            searcher.serviceTask.execute( (Object[])new String[] { (String)searcher.keyWords.get( position ) } );
        }
        else
        {
            searcher.serviceTask.execute( (Object[])new String[0] );
        }
    }
    
    final DeleteDialogListener parent;
    private final int which;
    private final int position;
}
