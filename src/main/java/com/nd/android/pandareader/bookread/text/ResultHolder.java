/*
 * Both fields are final and set only by the constructor, so a holder stays fixed once it is placed
 * in a message.
 */
package com.nd.android.pandareader.bookread.text;

/**
 * Carries a load result and the callback it is for in a BitmapLoader message; the result is null
 * for start and failure messages.
 */
final class ResultHolder {

	final LoadResult loadResult;

	final ResultCallback callback;

	ResultHolder(LoadResult loadResult, ResultCallback callback) {
		this.loadResult = loadResult;
		this.callback = callback;
	}
}
