/*
 * Rating bar listener that maps each new rating to one of the given texts and writes it into the
 * label, whether the user or the code set the rating.
 */
package com.nd.android.pandareader.bookread.text;

import android.widget.RatingBar;
import android.widget.TextView;

/**
 * Shows the words for the chosen score: entry n of the score texts for n stars, so entry 0 is
 * shown before any star is chosen.
 */
final class CommentRatingListener implements RatingBar.OnRatingBarChangeListener {

	final CommentActivity activity;
	private final TextView ratingView;
	private final String[] texts;

	CommentRatingListener(CommentActivity activity, TextView ratingView, String[] texts) {
		this.activity = activity;
		this.ratingView = ratingView;
		this.texts = texts;
	}

	@Override
	public final void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		// The cast drops the fraction, so 2.5 stars shows entry 2. The bounds check skips ratings
		// past the last entry: with 5 texts, 5 stars changes nothing.
		int index = (int) rating;
		if (index >= 0 && index < texts.length) {
			ratingView.setText(texts[index]);
		}
	}
}
