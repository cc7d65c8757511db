/*
 * Callback of a sync run: SyncThread calls startSyncWork first, then onSuccess or onFailure, and
 * never calls onProgress itself.
 */
package com.nd.android.pandareader.bookshelf.synchro;

/**
 * What a sync thread tells about its run: that the work starts, how far it got (0 to 100), and
 * how it ended.
 */
public abstract class SyncTaskCallback {

	public abstract void startSyncWork();

	public abstract void onProgress(int progress);

	public abstract void onSuccess();

	public abstract void onFailure();
}
