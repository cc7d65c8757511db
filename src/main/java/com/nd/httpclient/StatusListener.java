/*
 * One callback giving a session id and its final status.
 */
package com.nd.httpclient;

/**
 * Told the state a request ended in.
 */
public interface StatusListener {

	void onStatus(int sessionId, int status);
}
