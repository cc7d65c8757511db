/*
 * A plain tag object carrying the action index of one menu entry; it listens to nothing itself.
 */
package com.nd.android.pandareader.zone.chapter;

/**
 * The tag of an entry of the batch download menu: what the entry does (0 download the free
 * chapters, 1 the next 20, 2 all the rest).
 */
final class EntryActionListener {
	final int action;

	EntryActionListener(int action) {
		this.action = action;
	}
}
