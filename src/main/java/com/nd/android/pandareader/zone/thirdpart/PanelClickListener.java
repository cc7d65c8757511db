/*
 * Click handler for the panel around the keywords: it hides the soft keyboard from the Searcher's
 * search field, then sets the local keyword panel GONE so it leaves the layout.
 */
package com.nd.android.pandareader.zone.thirdpart;

import android.view.View;

import com.nd.android.pandareader.util.ReaderUtils;

/**
 * A click on the panel around the keywords hides the soft keyboard and the local keyword list.
 */
final class PanelClickListener implements View.OnClickListener
{
    PanelClickListener( Searcher searcher )
    {
        this.searcher = searcher;
    }
    
    @Override
    public final void onClick( View view )
    {
        ReaderUtils.hideSoftKeyboard( searcher.searchEdit );
        searcher.localKeyWordsPanel.setVisibility( View.GONE );
    }
    
    final Searcher searcher;
}
