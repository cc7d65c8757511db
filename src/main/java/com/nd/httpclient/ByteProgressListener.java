/*
 * One callback giving a session's bytes done and its total.
 */
package com.nd.httpclient;

/**
 * Told how many bytes of a transfer have passed, of how many.
 */
public interface ByteProgressListener {

	void onByteProgress(int sessionId, long current, long total);
}
