/*
 * Handles taps on labels in the keyword table. In url mode the tapped suffix, minus its first
 * character, is appended to the input and the cursor is moved to the end. Otherwise the label text
 * goes to the callback's openBookShopUrl and is saved with a new HistorySaveTask that replaces any
 * running one.
 */
package com.nd.android.pandareader.zone.thirdpart;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.nd.android.pandareader.util.ReaderUtils;

final class KeyWordClickListener implements View.OnClickListener
{
    KeyWordClickListener( Searcher searcher )
    {
        this.searcher = searcher;
    }
    
    @Override
    public final void onClick( View view )
    {
        final CharSequence cs = ( (TextView)view ).getText();
        // Empty cells are INVISIBLE but can still receive a click; an empty text ends here.
        if( TextUtils.isEmpty( cs ) )
        {
            return;
        }
        
        final String text = (String)cs;
        if( searcher.urlMode ) // 网址模式下点击后缀，追加到输入框末尾
        {
            // substring(1) drops the suffix's first character. For example, a label ".net" tapped
            // after the input "abc." gives "abc.net".
            searcher.searchEdit.getText().append( text.substring( 1 ) );
            // Moves the cursor to the new end so further typing continues after the suffix.
            searcher.searchEdit.setSelection( searcher.searchEdit.getText().length() );
        }
        else
        {
            final int mode = searcher.mode;
            if( searcher.searchEdit != null )
            {
                ReaderUtils.hideSoftKeyboard( searcher.searchEdit );
                // Only service mode clears the input. The clear fires SearchTextWatcher, which
                // with mode 1 and empty text reloads the hot words.
                if( searcher.mode == 1 )
                {
                    searcher.searchEdit.setText( "" );
                }
                searcher.searchEdit.clearFocus();
            }
            
            if( searcher.callback != null )
            {
                searcher.callback.openBookShopUrl( text );
            }
            
            // Any earlier save is detached and cancelled so keyWordTask always holds the latest
            // one.
            if( searcher.keyWordTask != null )
            {
                searcher.keyWordTask.detachListener();
                searcher.keyWordTask.cancel( true );
                searcher.keyWordTask = null;
            }
            searcher.showLoading();
            searcher.keyWordTask = new HistorySaveTask( searcher.taskFactory, searcher.taskCallback );
            searcher.keyWordTask.execute( text );
        }
    }
    
    final Searcher searcher;
}
