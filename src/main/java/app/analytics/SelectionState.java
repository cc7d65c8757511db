/*
 * Runs the upload requests one at a time, in the order they were submitted, on a single background
 * thread.
 */
package app.analytics;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 任务执行器：上报请求在一个后台线程上依次执行。
 */
final class SelectionState {

	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	SelectionState(Context context) {
	}

	final void execute(Runnable task) {
		// After shutdown, new tasks are dropped quietly.
		if (!executor.isShutdown()) {
			executor.execute(task);
		}
	}

	final void shutdown() {
		executor.shutdown();
	}
}
