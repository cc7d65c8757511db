/*
 * Implemented by ReaderView; each pinch starts with onScaleBegin, followed by onScale steps.
 */
package com.nd.android.pandareader.bookread.pdf.view;

/**
 * Receives the pinch gestures PageScaleDetector recognises.
 */
interface ScaleListener {
	boolean onScaleBegin(PageScaleDetector detector);

	boolean onScale(PageScaleDetector detector);
}
