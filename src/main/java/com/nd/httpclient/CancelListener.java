/*
 * One callback telling which session was cancelled.
 */
package com.nd.httpclient;

/**
 * Told that a request was cancelled.
 */
public interface CancelListener {

	void onCancel(int sessionId);
}
