/*
 * One callback giving a session id and its connection status.
 */
package com.nd.net.http;

/**
 * Told how a request's connection stands.
 */
public interface ConnectStatusListener {

	void onConnectStatus(int sessionId, int connectStatus);
}
