/*
 * Finishes the edit activity when the finger lifts. Returning true for every action, DOWN
 * included, claims the whole gesture, so the later UP is delivered here.
 */
package com.nd.android.pandareader.bookshelf;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch outside the edit panel closes the shelf's edit page.
 */
final class EditTouchListener implements View.OnTouchListener {
	final BookShelfEditActivity activity;

	EditTouchListener(BookShelfEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			activity.finish();
		}
		return true;
	}
}
