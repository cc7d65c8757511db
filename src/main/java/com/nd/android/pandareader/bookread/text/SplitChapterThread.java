/*
 * Runs one chapter-splitting pass. It may first extract the text from a zip, then splits the text
 * into chapter entries and writes them to the state database in one transaction. Last, it records
 * the split state and notifies the client. Cancellation is shared through the static
 * SmartSplitChapter.cancelled flag and static splitter, which the service's cancel and start calls
 * reach into, and through the instance's finished flag.
 */
package com.nd.android.pandareader.bookread.text;

import android.text.TextUtils;

import com.nd.android.pandareader.browser.compressfile.ZipCompressFile;
import com.nd.android.pandareaderlib.chapter.split.ChapterEntry;
import com.nd.android.pandareaderlib.chapter.split.ChapterSplitter;
import com.nd.android.pandareaderlib.file.SourceFile;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.util.StringUtils;

import java.io.File;
import java.util.ArrayList;

final class SplitChapterThread extends Thread 
{
	final SmartSplitChapter chapter;
	
	SplitChapterThread( SmartSplitChapter chapter )
	{
		this.chapter = chapter;
	}
	
	@Override
	public void run()
	{
		try
		{
			// Clearing the shared flag here means a cancel issued before this thread runs does not
			// stop it.
			SmartSplitChapter.cancelled = false;
			boolean aborted = false;
			
			if ( !TextUtils.isEmpty( chapter.filePath ) && !StringUtils.isEmpty( chapter.textPath ) )
			{
				File file = new File( chapter.textPath );
				// A missing text file is extracted only when the source ends in .zip
				// (case-insensitive). Extraction errors are logged and the split still proceeds.
				if ( !file.exists() && chapter.filePath.toLowerCase().endsWith(".zip") )
				{
					ZipCompressFile ccf = new ZipCompressFile( chapter.filePath );
					try {
						ccf.extractEntryToTempPath( chapter.chapterName, chapter.chapterName );
					}catch (Exception e) {
						LogUtils.error(e);
					}
				}
			}
			
			if ( !StringUtils.isEmpty( chapter.textPath ) )
			{
				chapter.splitListener = new SourceFile( chapter.textPath, "r" );
			}
			else
			{
				// With no text path, the thread ends without saving state or sending any progress
				// or completion.
				return;
			}

			int identifyThreadId = chapter.getSplitState();

			SmartSplitChapter.splitter = new ChapterSplitter( chapter.splitListener, chapter.resultCode );
			SmartSplitChapter.splitter.setHandler( chapter.callbackHandler );

			ArrayList chapterList = SmartSplitChapter.splitter.split();

			if ( SmartSplitChapter.cancelled || chapter.finished || null == chapterList )
			{
				aborted = true;
			}
			if( !aborted && null != chapterList && chapterList.size() > 0 )
			{
				try
				{
					chapter.stateDatabase.open( chapter );
					chapter.stateDatabase.beginTransaction();
					chapter.stateDatabase.deleteChapters( chapter.filePath );

					int count = chapterList.size();
					for ( int i = 0; i < count; i++ )
					{
						if ( aborted )
						{
							break;
						}

						// The entry's f offset as a truncated share of the source length: f=5000
						// with a length of 20000 gives 25.
						int percent = (int)( ( (double)( ((ChapterEntry)chapterList.get( i )).f ) / (double)( chapter.splitListener.length() ) ) * 100 );

						chapter.stateDatabase.insertChapter( chapter.filePath, ((ChapterEntry)chapterList.get( i )).b, ((ChapterEntry)chapterList.get( i )).f, chapter.chapterName, percent );

						aborted = ( SmartSplitChapter.cancelled || chapter.finished );

						// Maps insertion progress onto 78..96. With count=10, i=5 gives
						// 78+0.5*18=87; the last entry stays below 96, which is sent after the
						// loop.
						SmartSplitChapter.updateProgress( chapter, (int)( 78 + ( ( (float)i ) / ( (float)count ) ) * 18 ) ); //78-> 96
					}

					SmartSplitChapter.updateProgress( chapter, 96 );

					// The transaction is marked successful only when the loop ran to the end
					// without a cancel or finish; endTransaction and close always run.
					if ( !aborted )
					{
						chapter.stateDatabase.setTransactionSuccessful();
					}
				}
				catch( Exception e )
				{
					LogUtils.error( e );
				}
				finally
				{
					chapter.stateDatabase.endTransaction();
					chapter.stateDatabase.close();
				}
			}

			SmartSplitChapter.splitter = null;
			
			if ( !SmartSplitChapter.cancelled && !chapter.finished )
			{
				SmartSplitChapter.updateProgress( chapter, 98 );
			}

			SmartSplitChapter.saveSplitState( chapter, aborted, identifyThreadId );
		}
		catch ( Exception e )
		{
			// A failure ends the thread without the final cancel update or completion notice.
			LogUtils.error( e );

			return;
		}
		

		if ( SmartSplitChapter.cancelled )
		{
			SmartSplitChapter.sendUpdate( chapter );
		}
		else if ( !chapter.finished )
		{
			SmartSplitChapter.updateProgress( chapter, 100 );

			SmartSplitChapter.notifySplitDone( chapter );
		}
	}
}
