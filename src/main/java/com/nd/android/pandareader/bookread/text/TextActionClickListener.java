/*
 * Toggles a bookmark at the reader's current position. When one already exists there, it calls
 * addBookmarkAtPosition and, on true, shows the delete-success toast and resets the icon.
 * Otherwise it saves a new bookmark labelled with the current text, or with the chapter title in
 * read mode 1.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.Gravity;
import android.view.View;

import com.nd.android.pandareader.AnalyticsHelper;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_ssj.R;

final class TextActionClickListener implements View.OnClickListener {
	
	final TextViewerActivity activity;
	
	TextActionClickListener( TextViewerActivity activity ) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
    	AnalyticsHelper.logEvent( activity, AnalyticsHelper.eventCode20001, AnalyticsHelper.textReadBookmark );
    	if ( activity.hasBookmarkAtPosition() )
    	{
    		if ( activity.addBookmarkAtPosition() )
    		{
    			ToastUtil.show( R.string.textBrowser_label_deleteSuccess, Gravity.CENTER );
    			activity.resetBookmarkIcon();
    		}
    	}
    	else
    	{
    		String firstTextStr = null;
    		switch ( activity.settings.getReadMode() )
    		{
    		case 0:
    			firstTextStr = activity.textDraw.getCurrentText();
    			break;
    		case 1:
    			firstTextStr = activity.textDraw.getChapterTitle();
    			break;
    		default:
    			firstTextStr = activity.textDraw.getCurrentText();
    			break;
    		}
    		
    		// actualOffset always takes the current position, even in read mode 1, where readPos
    		// is the chapter start.
    		activity.actualOffset = (int) activity.textDraw.getCurrentPos();
    		
    		// Trimming and replacing newlines with spaces keeps the bookmark label on one line.
    		firstTextStr = firstTextStr.trim().replace( '\n', ' ' );
    		
    		long readPos = activity.settings.getReadMode() == 0 ? activity.textDraw.getCurrentPos() : activity.textDraw.getChapterStart();
    		float percent = activity.statePanel.getPercent();
    		int index = activity.settings.getReadMode() == 0 ? activity.textDraw.getCurrentCharIndex() : activity.textDraw.getVisibleLineCount();
    		
    		if ( activity.addBookmark( firstTextStr, readPos, percent, index ) )
    		{
    			activity.markBookmarkSelected();
    		}
    	}
	}
}
