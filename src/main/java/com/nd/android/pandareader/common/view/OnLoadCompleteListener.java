/*
 * Single callback that a view such as SmartTextView fires after laying out its content.
 */
package com.nd.android.pandareader.common.view;

/**
 * Told when a view has finished loading its content.
 */
public interface OnLoadCompleteListener {

	void onLoadComplete();
}
