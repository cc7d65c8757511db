/*
 * A discard-oldest policy: polling the queue frees one slot, then execute resubmits the task,
 * which normally fills that freed slot.
 */
package com.nd.android.pandareader.common.cache;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * What a full file-writing pool does with one more task: it drops the oldest queued task and
 * queues the new one, unless the pool is shut down.
 */
final class ThreadRejectHandler implements RejectedExecutionHandler {

	@Override
	public final void rejectedExecution(Runnable task, ThreadPoolExecutor executor) {
		// After shutdown the task is dropped silently.
		if (!executor.isShutdown()) {
			executor.getQueue().poll();
			executor.execute(task);
		}
	}
}
