/*
 * One callback, keyed by session id, giving the connect status.
 */
package com.nd.httpclient;

/**
 * Told how a transfer goes: connectStatus 0 while it goes on, any other value an error.
 */
public interface ProgressListener {

	void onProgress(int sessionId, int connectStatus);
}
