/*
 * Registered on a label's view tree, it waits for layout, because a TextView's line count is only
 * known once it has been laid out.
 */
package com.nd.android.pandareader.bookread.text;

import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shrinks a ticket type label that wraps past one line and can set a right margin on it.
 */
final class ScaleLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final TicketActivity activity;
	private final TextView view;
	private final boolean adjustMargin;
	private final int rightMargin;

	ScaleLayoutListener(TicketActivity activity, TextView view, boolean adjustMargin, int rightMargin) {
		this.activity = activity;
		this.view = view;
		this.adjustMargin = adjustMargin;
		this.rightMargin = rightMargin;
	}

	@Override
	public final void onGlobalLayout() {
		// The listener removes itself first, so the check runs on the first layout only.
		this.view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		// A label that fits on one line keeps both its size and its margin.
		if (this.view.getLineCount() > 1) {
			// Unit 2 is scaled pixels, so the label becomes 12 sp.
			this.view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
			if (this.adjustMargin) {
				// The cast needs the label to sit in a LinearLayout; any other layout params would
				// throw ClassCastException.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.view.getLayoutParams();
				params.rightMargin = this.rightMargin;
				// The margin is written into the existing params object, so the parent is asked to
				// lay out again for the change to show.
				this.view.getParent().requestLayout();
			}
		}
	}
}
