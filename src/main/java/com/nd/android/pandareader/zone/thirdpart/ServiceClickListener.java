/*
 * Switches the panel to service mode (mode 1). Empty input restarts the hot-word load; otherwise
 * the input is cleared and the local keywords panel hidden. Either way, the service tab is
 * selected last.
 */
package com.nd.android.pandareader.zone.thirdpart;

import android.text.TextUtils;
import android.view.View;

/**
 * 服务按钮点击监听
 */
final class ServiceClickListener implements View.OnClickListener
{
    ServiceClickListener( Searcher searcher )
    {
        this.searcher = searcher;
    }
    
    @Override
    public final void onClick( final View view )
    {
        // mode is set first so the watcher fired by setText below already sees service mode.
        searcher.mode = 1;
        if( TextUtils.isEmpty( searcher.searchEdit.getEditableText().toString() ) )
        {
            if( searcher.searchTask != null )
            {
                // Only the hot-word task is replaced here; history and suggestion tasks keep
                // running.
                searcher.searchTask.cancel( true );
                searcher.searchTask = null;
            }
            searcher.showLoading();
            searcher.searchTask = searcher.taskFactory.createPopWordsTask( searcher.taskCallback );
            searcher.searchTask.execute();
        }
        else
        {
            searcher.localKeyWordsPanel.setVisibility( View.GONE );
            // Clearing the input fires SearchTextWatcher. With mode 1 and empty text it starts the
            // hot-word load, so no task is started in this branch.
            searcher.searchEdit.setText( "" );
            if( searcher.callback != null )
            {
                SearchCallback callback = searcher.callback;
            }
        }
        
        searcher.selectServiceTab();
    }
    
    final Searcher searcher;
}
