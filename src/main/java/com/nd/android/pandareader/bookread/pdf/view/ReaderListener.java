/*
 * Set through ReaderView.setOnReaderListener; reset calls onReset after dropping the page view and
 * zoom.
 */
package com.nd.android.pandareader.bookread.pdf.view;

/**
 * Told by the reader view when it drops its pages and starts over.
 */
interface ReaderListener {
	void onReset();
}
