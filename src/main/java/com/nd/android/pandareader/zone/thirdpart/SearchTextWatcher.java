/*
 * Reacts to every edit of the search input and decides what the keyword area shows. Text ending in
 * "." enters url mode and fills keyWords with the suffixes from R.array.postfix_url. Otherwise, in
 * service mode (mode 1), non-empty text starts a suggestion task and empty text reloads hot words;
 * in history mode any change reloads history. Each branch replaces the previous task of its kind
 * and updates urlMode, and in service mode suggesting, which KeyWordClickListener and
 * Searcher.refreshAdapter read.
 */
package com.nd.android.pandareader.zone.thirdpart;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader_ssj.R;

/**
 * 搜索文本变换监听器
 */
final class SearchTextWatcher implements TextWatcher
{
    
    final Searcher searcher;
    
    SearchTextWatcher( Searcher searcher )
    {
        this.searcher = searcher;
    }
    
    @Override
    public final void afterTextChanged( Editable s )
    {
    }
    
    @Override
    public final void beforeTextChanged( CharSequence s, int start, int count, int after )
    {
    }
    
    @Override
    public final void onTextChanged( CharSequence s, int start, int before, int count )
    {
        int length = s.length();
        // Only the last character decides. "abc." is url mode and "abc.d" is not; an empty input
        // never is.
        final boolean urlMode = length > 0 && ".".equals( s.subSequence( length - 1, length ).toString() );
        if( urlMode ) // 网址模式
        {
            // keyWords is shared with KeyWordAdapter and the keyword table. It is cleared and
            // refilled before refreshKeyWordTable so the table shows only the suffixes.
            searcher.keyWords.clear();
            searcher.showLoading();
            final String[] postfixs = ApplicationInit.appContext.getResources().getStringArray( R.array.postfix_url );
            PopWordsRepository.appendToList( searcher.keyWords, postfixs );
            searcher.refreshKeyWordTable();
            
            // The suffixes come from resources within this call, so the loading view shown above
            // is hidden again right away.
            if( searcher.loadingView != null )
            {
                searcher.loadingView.setVisibility( View.GONE );
            }
            searcher.urlMode = true;
        }
        else
        // 非网址模式
        {
            if( searcher.mode == 1 ) // 服务模式
            {
                // Empty text becomes null and selects the hot-word branch instead of suggestions.
                String word = s.length() > 0 ? s.toString() : null;
                if( word != null ) // 联想
                {
                    if( searcher.suggestTask != null )
                    {
                        searcher.suggestTask.detachListener();
                        searcher.suggestTask.cancel( true );
                        searcher.suggestTask = null;
                    }
                    searcher.suggestTask = new KeywordSuggestTask( searcher.taskFactory, searcher.taskCallback );
                    searcher.suggestTask.execute( word );
                    // suggesting makes Searcher.refreshAdapter notify the list adapter; the
                    // hot-word branch turns it off.
                    searcher.suggesting = true;
                }
                else // 热词搜索
                {
                    if( searcher.searchTask != null )
                    {
                        searcher.searchTask.cancel( true );
                        searcher.searchTask = null;
                    }
                    searcher.showLoading();
                    searcher.searchTask = searcher.taskFactory.createPopWordsTask( searcher.taskCallback );
                    searcher.searchTask.execute();
                    searcher.suggesting = false;
                }
                searcher.urlMode = false;
            }
            else // 历史模式
            {
                // The typed text is not passed to the history query; the whole history is reloaded
                // on each change.
                if( searcher.historyTask != null )
                {
                    searcher.historyTask.detachListener();
                    searcher.historyTask.cancel( true );
                    searcher.historyTask = null;
                }
                searcher.showLoading();
                searcher.historyTask = searcher.taskFactory.createHistoryTask( searcher.taskCallback );
                searcher.historyTask.execute();
                searcher.urlMode = false;
            }
        }
    }
    
}
