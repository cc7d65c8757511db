/*
 * One callback giving a session id and its status code.
 */
package com.nd.httpclient;

/**
 * Told that a request's connection was made, with its status.
 */
public interface ConnectListener {

	void onConnect(int sessionId, int statusCode);
}
