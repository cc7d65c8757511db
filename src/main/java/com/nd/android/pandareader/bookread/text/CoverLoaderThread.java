/*
 * Single worker thread that runs queued Runnables one at a time in FIFO order. enqueue adds a task
 * under a shared lock and notifies the thread. The run loop polls the queue under the same lock
 * and waits on it while the queue is empty. quit clears the running flag and wakes the thread so
 * the loop ends.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareaderlib.util.LogUtils;

import java.util.LinkedList;

/**
 * 封面加载线程
 */
final class CoverLoaderThread extends Thread {
	final UnfinishedListAdapter owner;

    private LinkedList taskQueue;
    // 表示加载线程是否在运行
    private volatile boolean running;
    // 加锁
    private byte[]    lock = new byte[0];

    CoverLoaderThread(UnfinishedListAdapter owner) {
        super();
        this.owner = owner;
        taskQueue = new LinkedList();
        running = true;
    }

    /**
     * The flag is read only between tasks, so a task that is already running finishes, and tasks
     * still queued afterwards are not run.
     */
    public void quit() {
    	running = false;
        try {
            synchronized (lock) {
                lock.notify(); // 唤醒等待中的线程，使其退出循环
            }
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }

    /**
     * The queue is added to under the lock, and the thread is woken so it runs the task.
     */
    public void enqueue(Runnable runnable) {
        try {
            synchronized (lock) {
                taskQueue.add(runnable);
                lock.notify(); // notify():唤醒在此对象监视器上等待的单个线程
            }
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }

    public void run() {
        while (running) {
            if (taskQueue != null && !taskQueue.isEmpty()) {
                Runnable task;
                synchronized (lock) {
                    task = (Runnable)taskQueue.poll(); // 取出第一个元素，若无，则返回null
                }
                if (task != null) {
                    // The task runs outside the lock, so callers of enqueue are not blocked while
                    // a cover loads.
                    task.run();
                }
            }
            else {
                try {
                    synchronized (lock) {
                        // Both conditions are checked again inside the lock, so the thread doesn't
                        // sleep after a quit or an enqueue that came between the outer check and
                        // taking the lock, whose notify has already fired.
                        if (running && taskQueue.isEmpty()) {
                            lock.wait(); // 让当前线程进入等待
                        }
                    }
                } catch (Exception e) {
                    LogUtils.error(e);
                }
            }
        }
    }
}
