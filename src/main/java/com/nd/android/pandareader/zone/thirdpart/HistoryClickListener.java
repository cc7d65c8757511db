/*
 * Switches the panel to history mode (mode 0), makes sure a history query runs, flips the two tab
 * buttons so history is selected and no longer clickable, and sets the callback's title.
 */
package com.nd.android.pandareader.zone.thirdpart;

import android.text.TextUtils;
import android.view.View;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader_ssj.R;

/**
 * 历史记录按钮点击监听
 */
final class HistoryClickListener implements View.OnClickListener
{
    HistoryClickListener( Searcher searcher )
    {
        this.searcher = searcher;
    }
    
    @Override
    public final void onClick( final View view )
    {
        // mode is set before setText below, so the text watcher it fires already sees history
        // mode.
        searcher.mode = 0;
        if( TextUtils.isEmpty( searcher.searchEdit.getEditableText().toString() ) )
        {
            // The running history query is detached and cancelled so only one history task is held
            // at a time.
            if( searcher.historyTask != null )
            {
                searcher.historyTask.detachListener();
                searcher.historyTask.cancel( true );
                searcher.historyTask = null;
            }
            searcher.showLoading();
            searcher.historyTask = searcher.taskFactory.createHistoryTask( searcher.taskCallback );
            searcher.historyTask.execute();
        }
        else
        {
            // Clearing the text fires SearchTextWatcher.onTextChanged, which with mode 0 starts
            // the history query itself, so no task is started in this branch.
            searcher.searchEdit.setText( "" );
        }
        
        searcher.historyButton.setClickable( false );
        searcher.historyButton.setSelected( true );
        searcher.serviceButton.setClickable( true );
        searcher.serviceButton.setSelected( false );
        if( searcher.callback != null )
        {
            searcher.callback.setTitleText( ApplicationInit.appContext.getString( R.string.button_search_history ) );
        }
    }
    
    final Searcher searcher;
}
