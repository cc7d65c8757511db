/*
 * Process-wide store of draft comment bundles keyed by comment id, created lazily by getInstance.
 */
package com.nd.android.pandareader.common;

import android.os.Bundle;

import java.util.HashMap;

/**
 * Keeps the bundle of a comment being written, by its comment id, until it is taken again.
 */
public final class CommentDataManager {

	private static CommentDataManager instance;

	/**
	 * Every method locks the instance, so threads see one map; a put with an existing id replaces
	 * the old bundle, get leaves the entry in place, and remove returns the entry and drops it.
	 */
	private final HashMap<String, Bundle> comments = new HashMap<String, Bundle>();

	public static synchronized CommentDataManager getInstance() {
		if (instance == null) {
			instance = new CommentDataManager();
		}
		return instance;
	}

	public synchronized void put(String commentId, Bundle bundle) {
		comments.put(commentId, bundle);
	}

	public synchronized Bundle get(String commentId) {
		return comments.get(commentId);
	}

	public synchronized Bundle remove(String commentId) {
		return comments.remove(commentId);
	}
}
