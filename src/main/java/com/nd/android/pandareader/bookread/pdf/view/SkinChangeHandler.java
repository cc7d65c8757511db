/*
 * Holds its PdfViewActivity only; neither skin callback touches it.
 */
package com.nd.android.pandareader.bookread.pdf.view;

import com.nd.android.pandareader.common.SkinChangeListener;

/**
 * Skin switches need no action on the PDF pages, so both callbacks are empty.
 */
final class SkinChangeHandler implements SkinChangeListener {
	final PdfViewActivity activity;

	SkinChangeHandler(PdfViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onChangeStart() {
	}

	@Override
	public final void onChangeEnd() {
	}
}
