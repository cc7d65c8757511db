/*
 * Runs once, after a layout pass of a hint text view. If the text has wrapped to more than one
 * line, it shrinks the text to 12sp. When adjustMargin is set, it also overwrites the view's right
 * margin and lays out the parent again.
 */
package com.nd.android.pandareader.bookread.text;

import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

final class CommentHintLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ReWardActivity activity;
    private final boolean adjustMargin;
    private final int rightMargin;
    private final TextView view;

    CommentHintLayoutListener(ReWardActivity reWardActivity, TextView hint, boolean percent, int margin) {
        this.activity = reWardActivity;
        this.view = hint;
        this.adjustMargin = percent;
        this.rightMargin = margin;
    }

    @Override
    public final void onGlobalLayout() {
        // The listener removes itself first so the check runs only once; otherwise the size change
        // would cause more layout passes that call back here.
        this.view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        if (this.view.getLineCount() > 1) {
            this.view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
            if (this.adjustMargin) {
                // The cast requires the hint to sit in a LinearLayout; the params object is
                // changed in place, and requestLayout on the parent applies it.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.view.getLayoutParams();
                params.rightMargin = this.rightMargin;
                this.view.getParent().requestLayout();
            }
        }
    }

}
