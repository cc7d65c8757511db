/*
 * Receives a request's parsed data or its error code on the loader's handler thread.
 */
package com.nd.android.pandareader.common.cache;

public interface PullListener<T> {
	public abstract void onPulled(int requestId, T data, RequestFlag flag);

	public abstract void onError(int requestId, int errorCode, RequestFlag flag);
}
