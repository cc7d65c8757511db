/*
 * Handles a tap on a row of the keyword ListView. It follows the same path as
 * KeyWordClickListener's non-url branch: the keyword at that position is opened through the
 * callback and recorded with a new HistorySaveTask. An empty keyword only shows a long toast.
 */
package com.nd.android.pandareader.zone.thirdpart;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;

final class KeyWordItemClickListener implements AdapterView.OnItemClickListener
{
    KeyWordItemClickListener( Searcher searcher )
    {
        this.searcher = searcher;
    }
    
    @Override
    public final void onItemClick( final AdapterView parent, final View view, final int position, final long id )
    {
        // A null keyWords list gives the empty key and so the toast. The position comes from the
        // ListView, which sizes itself from KeyWordAdapter.getCount.
        final String key = searcher.keyWords != null ? (String)searcher.keyWords.get( position ) : "";
        if( TextUtils.isEmpty( key ) )
        {
            ToastUtil.showLongToast( R.string.hite_search_empty );
        }
        else
        {
            if( searcher.searchEdit != null )
            {
                ReaderUtils.hideSoftKeyboard( searcher.searchEdit );
                // In service mode the input is cleared, which through SearchTextWatcher starts a
                // hot-word reload; in history mode the text stays.
                if( searcher.mode == 1 )
                {
                    searcher.searchEdit.setText( "" );
                }
                searcher.searchEdit.clearFocus();
            }
            
            if( searcher.callback != null )
            {
                searcher.callback.openBookShopUrl( key );
            }
            
            // The previous save task is detached and cancelled before a new one is stored, so only
            // one is tracked.
            if( searcher.keyWordTask != null )
            {
                searcher.keyWordTask.detachListener();
                searcher.keyWordTask.cancel( true );
                searcher.keyWordTask = null;
            }
            searcher.showLoading();
            searcher.keyWordTask = new HistorySaveTask( searcher.taskFactory, searcher.taskCallback );
            searcher.keyWordTask.execute( key );
        }
    }
    
    final Searcher searcher;
    
}
