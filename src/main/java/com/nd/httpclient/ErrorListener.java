/*
 * One callback giving a session, an error code and the exception.
 */
package com.nd.httpclient;

/**
 * Told that a request failed.
 */
public interface ErrorListener {

	void onError(int sessionId, int errorCode, Exception e);
}
