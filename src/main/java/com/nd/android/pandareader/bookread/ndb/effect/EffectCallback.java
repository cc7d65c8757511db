/*
 * Implemented by whatever plays an effect, so it learns of page turns and of the end.
 */
package com.nd.android.pandareader.bookread.ndb.effect;

/**
 * Told by an effect when the page has changed (2000 forward, 2001 back) and when it is over.
 */
public interface EffectCallback {
	void onEffectFinished();

	void onPageChanged(int direction);
}
