/*
 * onSuccess carries the LoadResult; onStart and onFail carry nothing.
 */
package com.nd.android.pandareader.bookread.text;

/**
 * Told by BitmapLoader, on its handler's thread, that a load started, succeeded with a result, or
 * failed.
 */
interface ResultCallback {

	void onStart();

	void onSuccess(LoadResult result);

	void onFail();
}
