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
    		// The success toast here says delete.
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
    			firstTextStr = activity.textReader.getPageFirstText();
    			break;
    		case 1:
    			firstTextStr = activity.textReader.getScrollFirstText();
    			break;
    		default:
    			firstTextStr = activity.textReader.getPageFirstText();
    			break;
    		}
    		
    		activity.topOffset = (int) activity.textReader.getTopOffset();
    		
    		// firstTextStr is null only if the reader returns null, and then this throws.
    		firstTextStr = firstTextStr.trim().replace( '\n', ' ' );
    		
    		long readPos = activity.settings.getReadMode() == 0 ? activity.textReader.getPageLocation() : activity.textReader.getScrollLocation();
    		float percent = activity.textReader.getPercent();
    		int index = activity.settings.getReadMode() == 0 ? activity.textReader.getPageIndex() : activity.textReader.getScrollIndex();
    		
    		if ( activity.saveBookmark( firstTextStr, readPos, percent, index ) )
    		{
    			activity.markBookmarkSelected();
    		}
    	}
	}
}
