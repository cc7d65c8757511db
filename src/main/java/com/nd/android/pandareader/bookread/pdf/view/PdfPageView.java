/*
 * Page view for the PDF reader that forwards drawing and link lookup to the shared PdfParser,
 * always for the page numbered by its pageIndex; the other page handling comes from PageView.
 */
package com.nd.android.pandareader.bookread.pdf.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.nd.android.pandareader.bookread.pdf.LinkInfo;
import com.nd.android.pandareader.bookread.pdf.PdfParser;
import com.nd.android.pandareader.common.PageSize;

/**
 * A page of a PDF document, drawn by the parser.
 */
final class PdfPageView extends PageView {
	private final PdfParser parser;

	PdfPageView(Context context, PdfParser parser, PageSize parentSize) {
		super(context, parentSize);
		this.parser = parser;
	}

	@Override
	final void drawPage(Bitmap bitmap, int pageWidth, int pageHeight, int x, int y, int width, int height) {
		// pageIndex is inherited from PageView and picks the page the parser draws into the given
		// bitmap.
		parser.drawPage(bitmap, pageIndex, pageWidth, pageHeight, x, y, width, height);
	}

	@Override
	final LinkInfo[] getPageLinks() {
		return parser.getPageLinks(pageIndex);
	}
}
