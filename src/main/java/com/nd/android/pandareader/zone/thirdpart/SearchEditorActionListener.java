/*
 * Routes the keyboard's search action to the search button by simulating a click, so both paths
 * run the same handler. True marks the action consumed; any other action returns false, leaving
 * the default handling in place.
 */
package com.nd.android.pandareader.zone.thirdpart;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The search key of the keyboard works as the search button.
 */
final class SearchEditorActionListener implements TextView.OnEditorActionListener
{
    SearchEditorActionListener( Searcher searcher )
    {
        this.searcher = searcher;
    }
    
    @Override
    public final boolean onEditorAction( TextView textView, int actionId, KeyEvent event )
    {
        if( actionId == EditorInfo.IME_ACTION_SEARCH )
        {
            searcher.searchButton.performClick();
            return true;
        }
        return false;
    }
    
    final Searcher searcher;
}
