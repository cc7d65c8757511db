/*
 * One callback giving a session id and its HTTP status.
 */
package com.nd.httpclient;

/**
 * Told the HTTP status a request got back.
 */
public interface ResponseListener {

	void onHttpStatus(int sessionId, int httpStatus);
}
