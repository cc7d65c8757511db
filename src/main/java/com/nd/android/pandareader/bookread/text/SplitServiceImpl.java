/*
 * Service-side commands for chapter splitting, acting on the static splitter and cancel flag
 * shared with SplitChapterThread. Starting cancels any running splitter, resets progress, saves
 * state 0 and launches a new thread. Cancel and exit stop the splitter, and exit also asks the
 * chapter object to stop itself.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.IBinder;

import com.nd.android.pandareaderlib.util.LogUtils;

final class SplitServiceImpl extends SplitServiceStub
{
	final SmartSplitChapter chapter;
	
	SplitServiceImpl( SmartSplitChapter chapter )
	{
		this.chapter = chapter;
	}
	
	@Override
	public void cancelSplit()
	{
		SmartSplitChapter.cancelled = true;

		if ( SmartSplitChapter.splitter != null )
		{
			SmartSplitChapter.splitter.setCancelled( SmartSplitChapter.cancelled );
			// Detaching the handler before dropping the reference stops further progress messages
			// from the cancelled splitter.
			SmartSplitChapter.splitter.setHandler( null );
			SmartSplitChapter.splitter = null;
		}
	}
	
	@Override
	public void setClient( SplitClientInterface callback )
	{
		chapter.callback = callback;
		
		if ( SmartSplitChapter.splitter != null )
		{
			SmartSplitChapter.splitter.setHandler( chapter.callbackHandler );
			// A client that attaches mid-split gets the current progress at once rather than at
			// the next step.
			SmartSplitChapter.updateProgress( chapter, chapter.progress );
		}
	}
	
	@Override
	public void startSplit()
	{
		if ( SmartSplitChapter.splitter != null )
		{
			SmartSplitChapter.cancelled = true;

			SmartSplitChapter.splitter.setCancelled( SmartSplitChapter.cancelled );
			SmartSplitChapter.splitter.setHandler( null );
			SmartSplitChapter.splitter = null;
		}

		SmartSplitChapter.resetProgress( chapter );
		
		try
		{
			chapter.stateDatabase.open( chapter );
			chapter.stateDatabase.saveState( chapter.filePath, chapter.chapterName, 0 );
		}
		catch( Exception e )
		{
			LogUtils.debug( e );
		}
		finally
		{
			// The database is closed even if opening or saving failed, and the split thread still
			// starts afterwards.
			chapter.stateDatabase.close();
		}

		SmartSplitChapter.startSplitThread( chapter );
		LogUtils.debug( "$$ .... SmartSplitChapter startIdentify ...." );
	}

	@Override
	public void exitSplit()
	{
		SmartSplitChapter.markFinished( chapter );

		if ( SmartSplitChapter.splitter != null )
		{
			SmartSplitChapter.splitter.finish( chapter.finished );
			SmartSplitChapter.splitter = null;
		}
		
		chapter.stopSelf();
		LogUtils.debug( "$$ .... SmartSplitChapter exitSplitChapter ...." );
	}

    @Override
    public IBinder asBinder()
    {
        return null;
    }
}
