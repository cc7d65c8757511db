/*
 * Request kinds; only QT and ACT responses are read back from the cache.
 */
package com.nd.android.pandareader.common.cache;

public enum RequestType {
	QT, ACT, DOM
}
