/*
 * One callback giving a session id and its response text.
 */
package com.nd.httpclient;

/**
 * Receives a request's response as text.
 */
public interface StringListener {

	void onString(int sessionId, String response);
}
