/*
 * Cancellation flag for a sync pass. stop sets it, and checkState then throws
 * IllegalStateException, which ends the worker's pass.
 */
package com.nd.android.pandareader.bookshelf.synchro;

/**
 * The state of one sync pass: how many steps it made and whether it was stopped. The workers look
 * at it between steps and give up once it is stopped.
 */
public final class SyncTask {

	/**
	 * volatile, so a stop from another thread is seen by the worker.
	 */
	public volatile boolean cancelled = false;

	/**
	 * Only ever counted up, by step.
	 */
	private int steps = 0;

	public final void stop() {
		cancelled = true;
	}

	/** Counts one step done. */
	public final void step() {
		steps++;
	}

	/** Breaks the pass off when it was stopped. */
	public final void checkState() {
		if (cancelled) {
			throw new IllegalStateException("sync stopped");
		}
	}
}
