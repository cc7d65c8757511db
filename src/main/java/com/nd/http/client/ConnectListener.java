package com.nd.http.client;

/**
 * Told how a request's connection stands.
 */
public interface ConnectListener {

	void onConnectStatus(int sessionId, int connectStatus);
}
