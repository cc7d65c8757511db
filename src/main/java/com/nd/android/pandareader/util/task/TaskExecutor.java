/*
 * Wraps a single-thread executor, so queued tasks run in submission order; once finish has shut it
 * down, execute falls back to running tasks synchronously on the caller's thread.
 */
package com.nd.android.pandareader.util.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks one after another on a thread of its own; finish() lets the queued ones end and
 * takes no more.
 */
public final class TaskExecutor {

	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	/** Queues task on executor; a null or finished executor runs it on the calling thread. */
	public static void execute(TaskExecutor executor, Runnable task) {
		// A null executor is allowed, and then the task runs inline.
		if (executor == null || executor.executor.isShutdown()) {
			task.run();
		} else {
			executor.executor.execute(task);
		}
	}

	public void finish() {
		executor.shutdown();
	}
}
