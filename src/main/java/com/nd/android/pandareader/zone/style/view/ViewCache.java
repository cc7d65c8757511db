/*
 * Sparse array of view cache entries used both as a stack and as an index map. push and pop use
 * keys from 1000 upward, tracked by currentKey, while put and get use the caller's index directly.
 */
package com.nd.android.pandareader.zone.style.view;

import android.util.SparseArray;

/**
 * 视图缓存数据
 */
public final class ViewCache {

	private int currentKey = -1;
	private SparseArray entries;

	public ViewCache() {
		this.entries = new SparseArray();
	}

	public final ViewCacheEntry pop() {
		ViewCacheEntry entry = null;
		if (this.entries != null && (this.currentKey >= 0)) {
			// Stack keys are offset by 1000: after two pushes currentKey is 1, so pop reads key
			// 1001 and leaves currentKey at 0.
			entry = (ViewCacheEntry) this.entries.get(this.currentKey + 1000);
			if (entry != null) {
				this.entries.delete(this.currentKey + 1000);
				// currentKey moves only when an entry was found, so a missing key leaves the stack
				// position unchanged.
				this.currentKey--;
			}
		}
		return entry;
	}

	public final ViewCacheEntry get(int index) {
		return this.entries != null ? (ViewCacheEntry) this.entries.get(index) : null;
	}

	public final void put(int index, ViewCacheEntry entry) {
		if (this.entries != null && entry != null) {
			this.entries.put(index, entry);
		}
	}

	public final void push(ViewCacheEntry entry) {
		if (this.entries != null && entry != null) {
			// The pre-increment means the first push from -1 lands at key 1000.
			this.entries.put((++this.currentKey) + 1000, entry);
		}
	}

	public final void clear() {
		if (this.entries != null) {
			this.entries.clear();
		}
	}

}
