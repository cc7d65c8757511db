/*
 * Runs a search for the typed text when the search button is tapped. Empty text only shows a
 * toast. Otherwise the keyboard is hidden, the text goes to the callback's openBookShopUrl, and it
 * is saved with a new HistorySaveTask.
 */
package com.nd.android.pandareader.zone.thirdpart;

import android.text.TextUtils;
import android.view.View;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;

/**
 * 搜索按钮点击监听
 */
final class SearchClickListener implements View.OnClickListener
{
    SearchClickListener( Searcher searcher )
    {
        this.searcher = searcher;
    }
    
    @Override
    public final void onClick( final View view )
    {
        // The word is copied out here, before the input may be cleared below.
        String word = searcher.searchEdit.getText().toString();
        if( TextUtils.isEmpty( word ) )
        {
            ToastUtil.showToast( R.string.hite_search_empty );
        }
        else
        {
            if( searcher.searchEdit != null )
            {
                ReaderUtils.hideSoftKeyboard( searcher.searchEdit );
                // Clearing in service mode does not lose the word already captured. The clear
                // fires SearchTextWatcher, which with mode 1 and empty text reloads hot words.
                if( searcher.mode == 1 )
                {
                    searcher.searchEdit.setText( "" );
                }
                searcher.searchEdit.clearFocus();
            }
            
            if( searcher.callback != null )
            {
                searcher.callback.openBookShopUrl( word );
            }
            
            // An earlier save still held in keyWordTask is detached and cancelled so only the
            // newest is tracked.
            if( searcher.keyWordTask != null )
            {
                searcher.keyWordTask.detachListener();
                searcher.keyWordTask.cancel( true );
                searcher.keyWordTask = null;
            }
            searcher.showLoading();
            searcher.keyWordTask = new HistorySaveTask( searcher.taskFactory, searcher.taskCallback );
            searcher.keyWordTask.execute( word );
        }
    }
    
    final Searcher searcher;
}
