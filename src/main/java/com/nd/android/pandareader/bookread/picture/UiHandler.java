/*
 * Handler that keeps its viewer but adds no message handling of its own, so only posted Runnables
 * do work through it.
 */
package com.nd.android.pandareader.bookread.picture;

import android.os.Handler;

/**
 * Runs the delayed UI tasks of the viewer (hiding the zoom controls and the toolbar).
 */
final class UiHandler extends Handler {
	final ViewImage activity;

	UiHandler(ViewImage activity) {
		this.activity = activity;
	}
}
