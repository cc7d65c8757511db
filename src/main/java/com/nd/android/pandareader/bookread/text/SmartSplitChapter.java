/*
 * Runs as a bound service around a chapter splitter held in static fields, so the running check
 * and cancel flag are shared across the process. onBind reads the file path, chapter name, code
 * and request type from the intent, works out the text path, and routes the splitter's messages to
 * callbackHandler. onUnbind detaches both that handler and the client callback. The split runs on
 * SplitChapterThread, started through startSplitThread, while the static helpers report progress
 * and completion to the client and store results in the chaptersplitstate table through
 * ChapterDatabase. Destroying the service cancels any running split.
 */
package com.nd.android.pandareader.bookread.text;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;

import com.nd.android.pandareader.common.db.ChapterDatabase;
import com.nd.android.pandareader.common.db.SqlUtils;
import com.nd.android.pandareaderlib.file.SourceFile;
import com.nd.android.pandareaderlib.chapter.split.ChapterSplitter;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareader_ssj.R;

public class SmartSplitChapter extends Service {

	/**
	 * Non-null means a split is running; isSplitting reports exactly this.
	 */
	static ChapterSplitter splitter = null;

	static boolean cancelled = false;

	int resultCode;

	int requestType;

	int progress ;

	private char[] chapterChars = new char[5];

	ChapterDatabase stateDatabase = new ChapterDatabase();

	SourceFile splitListener = null;

	SplitClientInterface callback = null;

	String textPath, filePath, chapterName;

	boolean finished = false;

	Handler uiHandler = new EmptyMessageHandler(this);

	Handler callbackHandler = new SplitMessageHandler(this);

	SplitServiceStub binder = new SplitServiceImpl(this);

	public static void cancelSplit() {

		if (splitter != null) {
			// The static cancelled flag is set before the splitter is detached and dropped; after
			// this, isSplitting returns false.
			cancelled = true;
			splitter.cancel(true);
			splitter.setHandler(null);
			splitter = null;
		}

	}

	// Stores the progress (capped at 100) and reports it to the bound client
	static void updateProgress(SmartSplitChapter chapter, int value) {
		// For example, 130 is stored and reported as 100; values below 0 pass through unchanged.
		if (value > 100) {
			value = 100;
		}
		// The value is stored before the callback runs, so the field holds it even if the client
		// call throws.
		chapter.progress = value;
		try {
			if (chapter.callback != null) {
				chapter.callback.onSplitProgress(value);
			}
		} catch (Exception e) {
			LogUtils.debug(e);
		}
	}

	// Records the split result of the current chapter. SplitChapterThread passes its aborted flag
	// first: an aborted split is stored as state 1, a finished one as state 2, the state in which
	// the reader takes the stored entries.
	static void saveSplitState(SmartSplitChapter chapter, boolean success, int splitResult) {
		// The database is opened and closed around each save, so no connection is held between
		// calls.
		chapter.stateDatabase.openDatabase(chapter);
		try {
			if (success) {
				chapter.stateDatabase.saveState(chapter.filePath, chapter.chapterName, 1, splitResult);
			} else {
				chapter.stateDatabase.saveState(chapter.filePath, chapter.chapterName, 2, 0);
			}
		} catch (Exception e) {
			LogUtils.error(e);
		} finally {
			chapter.stateDatabase.close();
		}
		LogUtils.debug("$$  .... upDateChapterSplitState ....");
	}

	public static boolean isSplitting() {
		return (splitter != null);
	}

	static void resetProgress(SmartSplitChapter chapter) {
		chapter.progress = 0;
	}

	final int getSplitState() {

		// -1 means no state was read; it becomes 0 before returning, so callers see 0 when no
		// state is stored or the query fails.
		int state = -1;

		stateDatabase.openDatabase(this);

		try {
			Cursor cursor = stateDatabase.database.rawQuery("select * from chaptersplitstate where AbsoluteFileName='"
					+ SqlUtils.escape(filePath) + "' and ChapterName='"
					+ SqlUtils.escape(chapterName) + "';", null);
			if (cursor != null) {
				// If no row matches, moveToFirst fails and getInt throws; the catch turns that
				// into -1 and therefore 0. Column 3 holds the stored state.
				cursor.moveToFirst();
				state = cursor.getInt(3);
				cursor.close();
			} else {
				state = -1;
			}
		} catch (Exception e) {
			LogUtils.debug(e);
			state = -1;
		} finally {
			stateDatabase.close();
		}

		if (state == -1)
			state = 0;

		return state;
	}

	static void startSplitThread(SmartSplitChapter chapter) {
		new SplitChapterThread(chapter).start();
	}

	static void markFinished(SmartSplitChapter chapter) {
		chapter.finished = true;
	}

	static void sendUpdate(SmartSplitChapter chapter) {
		chapter.uiHandler.sendEmptyMessage(0);
	}

	static void notifySplitDone(SmartSplitChapter chapter) {
		try {
			if (chapter.callback != null) {
				chapter.callback.onSplitFinished(chapter.requestType);
			}
		} catch (Exception e) {
			LogUtils.debug(e);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {

		// A splitter that is already running starts posting to this instance's handler, so a
		// client that binds later still receives its messages.
		if (splitter != null) {
			splitter.setHandler(callbackHandler);
		}

		String chapters[] = getResources().getStringArray(R.array.chapter_ch);

		// The first character of each resource entry is copied into chapterChars, which has five
		// slots.
		for (int i = 0; i < chapters.length; i++) {
			chapterChars[i] = chapters[i].charAt(0);
		}

		filePath = intent.getExtras().getString("absolutePath");
		chapterName = intent.getExtras().getString("chapterName");

		String path = filePath;
		String chapter = chapterName;

		// A .txt file is used in place. For .zip and .rar, textPath points to a file named after
		// the chapter under the writable temp folder. Any other extension leaves textPath
		// unchanged.
		if (path.toLowerCase().endsWith(".txt")) {
			textPath = path;
		} else if (path.toLowerCase().endsWith(".zip")) {
			textPath = StoragePaths.resolveWritePath("/temp/" + chapter);
		} else if (path.toLowerCase().endsWith(".rar")) {
			textPath = StoragePaths.resolveWritePath("/temp/" + chapter);
		}

		resultCode = intent.getExtras().getInt("code");
		requestType = intent.getExtras().getInt("request");

		LogUtils.debug("$$  **** SmartSplitChapter onBind ****");

		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtils.info("$$  **** SmartSplitChapter onCreate ****");
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		LogUtils.info("$$  ---- SmartSplitChapter onDestroy ----");

		// Destroying the service stops the shared splitter, so no split continues without a
		// service.
		cancelSplit();
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		LogUtils.info("$$ .... SmartSplitChapter onRebind ....");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		LogUtils.info("$$  **** SmartSplitChapter onstart ****");
	}

	@Override
	public boolean onUnbind(Intent intent) {
		if (splitter != null) {
			splitter.setHandler(null);
		}
		// With callback cleared, the progress and finish reports skip the client, since both check
		// it for null.
		callback = null;
		LogUtils.debug("$$  ---- SmartSplitChapter onUnbind ----");
		return super.onUnbind(intent);
	}

}
