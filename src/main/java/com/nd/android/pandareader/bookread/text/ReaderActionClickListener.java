/*
 * Handles the reader's catalog button. After a two-second tap guard, it picks one destination from
 * where the book came from and its file extension. Online type-1 NDB reading restarts the online
 * reader with the current position packed into the extras, and online sources open a chapter list.
 * Local container formats open the contents view, while archives reopen in the archive browser and
 * close this screen. Anything else goes to the home screen with BOOK_SHOP. Read mode 0 takes the
 * position from the current offset and character index; other modes use the chapter start and
 * visible line count.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.util.ReaderUtils;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.nd.android.pandareader.AnalyticsHelper;
import com.nd.android.pandareader.browser.compressfile.CompressFileActivity;
import com.nd.android.pandareader.common.log.TempLogWriter;
import com.nd.android.pandareader.zone.ndbzone.NdbType1OnlineActivity;
import com.nd.android.pandareaderlib.parser.ndb.ReaderLocation;

final class ReaderActionClickListener implements View.OnClickListener {
	
	final TextViewerActivity activity;
	
	ReaderActionClickListener( TextViewerActivity activity ) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) 
	{
		// Taps less than 2000 ms after the last accepted tap are dropped. With a tap accepted at
		// t=0, one at 1500 ms does nothing, and one at 2100 ms goes through and resets the timer.
		if ( ( System.currentTimeMillis() - activity.lastTapTime ) >= 2000 )
		{
			activity.lastTapTime = System.currentTimeMillis();
	    	AnalyticsHelper.logEvent( activity, AnalyticsHelper.eventCode20002, AnalyticsHelper.textReadCatalog );
			if ( activity.hasBookmarkAtPosition() )
	    	{
	    		// Sets the lock flag when the current position already has a bookmark; the branch
	    		// chosen below does not depend on it.
	    		activity.isLocked = true;
	    	}
			
	    	if ( activity.isNdb1Online )
	    	{
	    		Bundle bundle = new Bundle( activity.getIntent().getExtras() );
	    		
	    		// readLoc only feeds the encoded filepath; read_location below recomputes the same
	    		// value.
	    		long readLoc = activity.settings.getReadMode() == 0 ? activity.textDraw.getCurrentPos() : activity.textDraw.getChapterStart();
	    		
	    		String magazineName = activity.getIntent().getStringExtra( "magazineName" );
	    		long magazineId = activity.getIntent().getLongExtra( "magazineId", -1 );
	    		int chapIdx = activity.getIntent().getIntExtra( "chapterIndex", 0 );
	    		
	    		String filePath; 
				if( activity.settings.getReadMode() == 0 )
					filePath =  ReaderLocation.encodeExtended(magazineId, chapIdx, readLoc, activity.textDraw.getCurrentCharIndex(), magazineName);
				else
					filePath =  ReaderLocation.encodeExtended( magazineId, chapIdx, readLoc, activity.textDraw.getVisibleLineCount(), magazineName);
	    		
				bundle.putString("from", "TextViewer" );
	    		bundle.putString( "filepath", filePath );
	    		bundle.putString( "markBookId", String.valueOf( magazineId ) );
	        	bundle.putInt("chapterIndex", chapIdx);
	        	bundle.putString( "key_primeval_url", activity.getIntent().getStringExtra( "key_primeval_url" ) );
	        	bundle.putLong( "read_location", activity.settings.getReadMode() == 0 ? activity.textDraw.getCurrentPos() : activity.textDraw.getChapterStart() );
	        	bundle.putFloat( "percent", activity.statePanel.getPercent() );
	        	bundle.putInt( "_index", activity.settings.getReadMode() == 0 ? activity.textDraw.getCurrentCharIndex() : activity.textDraw.getVisibleLineCount());
	        	// Dropping these keys keeps the relaunched online reader from inheriting
	        	// auto-scroll or auto-play requests carried in the copied extras.
	        	bundle.remove( "key_auto_scroll" );
	        	bundle.remove( "key_auto_playbook" );
	        	
	        	NdbType1OnlineActivity.startReading( activity, bundle );
	    	}
	    	else if ( activity.fromSource != null && activity.fromSource.equals( "chapteractivity" ) )
	    	{
	    		String primitiveUrl = activity.getIntent().getStringExtra( "key_primeval_url" );
	    		
	    		// Coming from the chapter screen, the list opens only for readonline or
	    		// listenonline URLs; otherwise the tap does nothing further.
	    		if ( primitiveUrl != null && ( primitiveUrl.contains( "ndaction:readonline" ) || primitiveUrl.contains( "ndaction:listenonline" ) ) )
	    		{
	    			activity.openChapterList();
	    		}
	    	}
	    	else if ( ( activity.fromSource != null && activity.fromSource.equals( "online" ) ) 
	    			|| ( activity.getIntent().getExtras().getString( "key_primeval_url" ) != null && ( activity.getIntent().getExtras().getString( "key_primeval_url" ).contains( "ndaction:readonline" ) || activity.getIntent().getExtras().getString( "key_primeval_url" ).contains( "ndaction:listenonline" ) ) ) )
	    	{
	    		activity.openChapterList();
	    	}
			else if ( activity.isExtension( ".ndz" ) )
	        {			
				// Each of these extensions opens the same contents view; the separate checks all
				// lead to one call.
				activity.openContents();
	        }
	        else if ( activity.isExtension( ".ndb" ) )
	        {			
	        	activity.openContents();
	        }
	        else if ( activity.isExtension( ".umd" ) )
	        {			
	           	activity.openContents();
	        }
	        else if ( activity.isExtension( ".chm" ) )
	        {			
	        	activity.openContents();
	        }
	        else if ( activity.isExtension( ".epub" ) )
	        {			
	        	activity.openContents();
	        }
	        else if ( activity.isExtension( ".rar" ) || activity.isExtension( ".zip" ) )
	        {
	        	Intent intent = new Intent( activity, CompressFileActivity.class );

		        intent.putExtra( "compressfilepath", activity.filePath );
		        
		        String key_primeval_url = activity.getIntent().getStringExtra( "key_primeval_url" );
		        
		        // markBookId is derived from the original URL rather than from the file path.
		        String markBookId = TextViewerActivity.extractBookId( key_primeval_url );

		        intent.putExtra( "filepath", activity.filePath );
		        intent.putExtra( "markBookId", markBookId );
	            intent.putExtra( "chapterIndex", activity.chapterIndex );
		        intent.putExtra( "key_primeval_url", activity.getIntent().getStringExtra( "key_primeval_url" ) );
		        intent.putExtra( "chapterName", activity.chapterName );
		        intent.putExtra( "read_location", activity.settings.getReadMode() == 0 ? activity.textDraw.getCurrentPos() : activity.textDraw.getChapterStart() );
		        intent.putExtra( "percent", activity.statePanel.getPercent() );
		        intent.putExtra( "_index", activity.settings.getReadMode() == 0 ? activity.textDraw.getCurrentCharIndex() : activity.textDraw.getVisibleLineCount());
		        
		        activity.startActivity( intent );

				// This screen is closed once the archive browser has been started.
				activity.finish();
	        }
	        else
	        {
		        TempLogWriter.appendLogLine( 36 );
	        	// Any file type not matched above falls back to the home screen with BOOK_SHOP.
	        	ReaderUtils.openHomeActivity(activity, "BOOK_SHOP");
	        }
		}
	}
}
