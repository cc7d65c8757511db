/*
 * Looks up the opened book on the server in the background while a waiting indicator is shown.
 * Then, on the UI thread, it loads the matched book's style or falls back to a suggestions screen.
 * onPreExecute, doInBackground and onPostExecute run in that order, and only the UI-thread steps
 * touch the activity.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.AsyncTask;

import com.nd.netprotocol.NdBookInfoData;
import com.nd.netprotocol.NdDataHelper;

final class AppraiseBookTask extends AsyncTask {
	
	final SidebarActivity activity;
	private final String filePath;
	private final String bookTitle;
	private final String author;
	
	AppraiseBookTask( SidebarActivity activity, String filePath, String bookTitle, String author) {
		this.activity = activity;
		this.filePath = filePath;
		this.bookTitle = bookTitle;
		this.author = author;
	}

    @Override
    protected final Object doInBackground( Object... args ) {
        return  NdDataHelper.appraiseBookInfo( filePath, bookTitle, author );
    }

    @Override
    protected final void onPostExecute( Object result ) {
        NdBookInfoData bifd = (NdBookInfoData) result;
        super.onPostExecute( bifd );

        activity.hideWaiting();

        // A null result takes the same fallback branch as any resultState other than 10000.
        if ( bifd != null && bifd.resultState == 10000 ) {
            SidebarActivity.loadBookStyle( activity, bifd.bookId, bifd.resType );
        } else { //失败
        	SidebarActivity.showGuessYouLike( activity );
        }
    }
    
    @Override
    protected final void onPreExecute()
    {
        super.onPreExecute();

        activity.showWaiting( false, 1 );		
    }
}
