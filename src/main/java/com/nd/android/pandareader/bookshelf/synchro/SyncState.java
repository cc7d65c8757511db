/*
 * Mutable holder of sync settings with plain getters and setters. All options start off, and the
 * period and size start at 0. isEnabled mirrors autoSync and isFullSync mirrors syncBook, and
 * setOption sets one of those two from a switch id.
 */
package com.nd.android.pandareader.bookshelf.synchro;

import com.nd.android.pandareader_ssj.R;

/**
 * The sync settings of the shelf: automatic sync and its period, Wi-Fi only, whether book files
 * are synced too and up to which size.
 */
public class SyncState {
	private boolean autoSync;
	private int syncTime;
	private boolean wifiOnly;
	private boolean syncBook;
	private long bookMaxSize;

	public boolean isAutoSync() {
		return autoSync;
	}

	public void setAutoSync(boolean autoSync) {
		this.autoSync = autoSync;
	}

	/** Whether sync runs by itself. */
	public boolean isEnabled() {
		return autoSync;
	}

	public int getSyncTime() {
		return syncTime;
	}

	public void setSyncTime(int syncTime) {
		this.syncTime = syncTime;
	}

	public boolean isWifiOnly() {
		return wifiOnly;
	}

	public void setWifiOnly(boolean wifiOnly) {
		this.wifiOnly = wifiOnly;
	}

	public boolean isSyncBook() {
		return syncBook;
	}

	public void setSyncBook(boolean syncBook) {
		this.syncBook = syncBook;
	}

	/** Whether the book files are synced, not only the online books' records. */
	public boolean isFullSync() {
		return syncBook;
	}

	/** Sets the option of a switch of the sync page: automatic sync, or syncing the books too. */
	public void setOption(int switchId, boolean on) {
		// Only these two switch ids are known; any other id changes nothing.
		if (switchId == R.id.chk_syn_auto) {
			autoSync = on;
		} else if (switchId == R.id.chk_syn_book) {
			syncBook = on;
		}
	}

	public long getBookMaxSize() {
		return bookMaxSize;
	}

	public void setBookMaxSize(long bookMaxSize) {
		this.bookMaxSize = bookMaxSize;
	}
}
