/*
 * Process-wide holder for zone task state. It records the current download, busy, paused and ready
 * flags, whether the store is being left by going back, and an action to run once the store opens.
 * Fields are plain values with no locking, so callers share them through the single instance.
 */
package com.nd.android.pandareader.zone;

import com.nd.android.pandareader.download.DownloadData;

public class ZoneTaskManager {
	
	private static ZoneTaskManager instance;
	private boolean busy = false; // 是否繁忙
	private DownloadData downloadData;
	private boolean paused = false; // 是否暂停了
	/**
	 * Starts true; markReady sets it true again, and no method in this class sets it to false.
	 */
	private boolean ready = true; //是否准备好了
	
	@SuppressWarnings("unused")
	private boolean started = false; //是否开始了
	@SuppressWarnings("unused")
	private boolean cancelled = false; //是否取消了
	
	private ZoneTaskManager() {
		
	}

	/**
	 * The second null check inside the lock keeps two threads from both creating an instance.
	 */
	public static ZoneTaskManager getInstance() {
		if (instance == null) {
			synchronized (ZoneTaskManager.class) {
				if (instance == null) {
					instance = new ZoneTaskManager();
				}
			}
		}
		return instance;
	}
	
	public final void setDownloadData(DownloadData data) {
		downloadData = data;
	}

	public final void setBusy(boolean busy) {
		this.busy = busy;
	}
	
	public final void setPaused(boolean paused) {
		this.paused = paused;
	}
	
	public final boolean isBusy() {
		return busy;
	}
	
	public final DownloadData getDownloadData() {
		return downloadData;
	}
	
	public final boolean isReady() {
		return ready;
	}
	
	public final void markReady() {
		ready = true;
	}

	/**
	 * Cleared by onForwardNavigation or setBackNavigation(false).
	 */
	private boolean backNavigation = false; // 是否正在返回上一页
	private String pendingAction; // 进入书城后要执行的动作

	public final void setBackNavigation(boolean backNavigation) {
		this.backNavigation = backNavigation;
	}

	public final boolean isBackNavigation() {
		return backNavigation;
	}

	/**
	 * A move forward into the store: it is no longer a return.
	 */
	public final void onForwardNavigation() {
		backNavigation = false;
	}

	public final String getPendingAction() {
		return pendingAction;
	}

	public final void setPendingAction(String action) {
		pendingAction = action;
	}
}
