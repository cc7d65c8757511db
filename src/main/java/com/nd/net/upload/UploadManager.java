/*
 * Cancels an upload by reading its key as a request id and asking NetworkClient to remove that
 * connection. getInstance lazily makes a shared instance, but cancel is static and needs none.
 */
package com.nd.net.upload;

import com.nd.httpclient.NetworkClient;

/**
 * Stops uploads. An upload's key is the id of the request that carries it.
 */
public final class UploadManager {

	private static UploadManager instance;

	public static synchronized UploadManager getInstance() {
		if (instance == null) {
			instance = new UploadManager();
		}
		return instance;
	}

	/** Cancels the upload of the file under the key; a key that names no request is ignored. */
	public static void cancel(String filePath, String uploadKey) {
		if (uploadKey == null) {
			return;
		}
		try {
			NetworkClient.getInstance();
			// Surrounding spaces are trimmed, so " 42 " names request 42; a key that is not a
			// number lands in the catch.
			NetworkClient.removeConnection(Integer.parseInt(uploadKey.trim()));
		} catch (NumberFormatException e) {
			// Not a request id: nothing is running under it.
		}
	}
}
