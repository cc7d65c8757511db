/*
 * Plain enum with no fields, holding only the two modes.
 */
package com.nd.android.pandareader.bookread.pdf.view;

/**
 * How pages are shown: plain, or with their links highlighted.
 */
enum ViewMode {
	DEFAULT, HIGHLIGHT
}
