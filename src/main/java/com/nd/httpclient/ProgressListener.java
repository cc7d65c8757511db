package com.nd.httpclient;

/**
 * Told how far a transfer has got, in percent.
 */
public interface ProgressListener {

	void onProgress(int sessionId, int percent);
}
