/*
 * Runs SynchroManager's sync runnable on a new thread, then runs the optional done runnable on
 * that same thread.
 */
package com.nd.android.pandareader.common;

import android.app.Activity;

import com.nd.android.pandareader.bookshelf.synchro.SynchroManager;

/**
 * Starts a shelf synchronization in the background.
 */
public final class SyncStarter {

	/**
	 * @param activity the activity the sync was asked from
	 * @param done run on the sync's thread when it has finished, or null
	 */
	public static void start(Activity activity, final Runnable done) {
		// The runnable is created on the caller's thread; only its run happens in the background.
		final Runnable sync = SynchroManager.createSyncRunnable();
		new Thread(new Runnable() {
			@Override
			public void run() {
				sync.run();
				// done runs only after sync.run returns; an exception from sync ends the thread
				// before done is reached.
				if (done != null) {
					done.run();
				}
			}
		}).start();
	}
}
