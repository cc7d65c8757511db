package com.nd.http.client;

/**
 * Told how a request's connection stands.
 */
public interface ConnectStatusListener {

	void onConnectStatus(int sessionId, int connectStatus);
}
