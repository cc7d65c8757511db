/*
 * Runs queued Runnables in order on a single WorkerThread that the constructor starts. Each method
 * locks the task list, changes the list or the paused flag, and wakes the waiting worker. pause
 * leaves tasks queued but stops the worker from taking new ones, and resume or enqueueAndResume
 * lets it carry on. pause and clearTasks do not interrupt a task that is already running.
 */
package com.nd.android.pandareader.bookshelf;

import java.util.LinkedList;

public final class TaskQueue {
    private final int threadCount;
    final LinkedList taskQueue;
    /**
     * Read by the worker while it holds the taskQueue lock; while true, no queued task is started.
     */
    volatile boolean paused;
    private final WorkerThread[] workers;

    public TaskQueue() {
        this.paused = false;
        // threadCount is 1 and the workers array holds exactly one thread.
        this.threadCount = 1;
        this.taskQueue = new LinkedList();
        this.workers = new WorkerThread[1];
        for (int i = 0; i <= 0; i++) {
            this.workers[0] = new WorkerThread(this, (byte) 0);
            this.workers[0].start();
        }
    }

    public final void resume() {
        synchronized (this.taskQueue) {
            this.paused = false;
            this.taskQueue.notify();
        }
    }

    public final void enqueue(Runnable task) {
        synchronized (this.taskQueue) {
            this.taskQueue.addLast(task);
            this.taskQueue.notify();
        }
    }

    public final void clearTasks() {
        // Drops only the pending tasks; a task the worker has already removed still finishes.
        synchronized (this.taskQueue) {
            this.taskQueue.clear();
            this.taskQueue.notify();
        }
    }

    public final void enqueueAndResume(Runnable task) {
        synchronized (this.taskQueue) {
            // The paused flag is cleared and the task added under the same lock, so the worker
            // cannot see one change without the other.
            this.paused = false;
            this.taskQueue.addLast(task);
            this.taskQueue.notify();
        }
    }

    public final void pause() {
        synchronized (this.taskQueue) {
            this.paused = true;
            this.taskQueue.notify();
        }
    }
}
