/*
 * Draws its text struck through, the way StrikethroughSpan does.
 */
package com.nd.android.pandareader.zone.style;

import android.text.TextPaint;
import android.text.style.StrikethroughSpan;

/**
 * Strikes through the old price of a book.
 */
final class MyStrikethroughSpan extends StrikethroughSpan {

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setStrikeThruText(true);
	}
}
