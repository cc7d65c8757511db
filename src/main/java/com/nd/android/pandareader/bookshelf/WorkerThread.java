/*
 * Worker loop for TaskQueue that takes tasks from the head of the shared list and runs them
 * outside the lock, so enqueueing never waits for a running task. It waits in 100 ms slices while
 * the queue is paused or empty. A task that throws is logged and the loop carries on.
 */
package com.nd.android.pandareader.bookshelf;

import com.nd.android.pandareaderlib.util.LogUtils;

final class WorkerThread extends Thread {
    final TaskQueue queue;

    private WorkerThread(TaskQueue queue) {
        this.queue = queue;
    }

    WorkerThread(TaskQueue queue, byte b) {
        this(queue);
    }

    @Override
    public final void run() {
        Runnable task;
        while (true) {
            synchronized (this.queue.taskQueue) {
                while (this.queue.paused || this.queue.taskQueue.isEmpty()) {
                    try {
                        // The timed wait rechecks the paused flag and the list every 100 ms even
                        // when no notify arrives.
                        this.queue.taskQueue.wait(100);
                    } catch (Throwable th) {
                        LogUtils.error(th);
                    }
                }
                if (this.queue.taskQueue.isEmpty()) {
                    return;
                }
                // The task is removed while the lock is still held, so no other thread can take or
                // clear it in between.
                task = (Runnable) this.queue.taskQueue.removeFirst();
            }
            try {
                // The lock is released at this point, so other threads can enqueue, pause or clear
                // while the task runs.
                task.run();
            } catch (Throwable th2) {
                LogUtils.error(th2);
            }
        }
    }
}
