/*
 * Callbacks that follow one upload request: its session and handler once sent, its status as bytes
 * go out, and how it ends.
 */
package com.nd.android.pandareader.download;

import com.nd.httpclient.ResultHandler;

/**
 * Follows one request of an upload: its session and handler once it is sent, the bytes sent, and
 * its end (done, failed or cancelled).
 */
public interface FetchListener {

	void onResult(int sessionId, ResultHandler handler);

	void onStatus(int status);

	void onComplete();

	void onFailure();

	void onFinish();
}
