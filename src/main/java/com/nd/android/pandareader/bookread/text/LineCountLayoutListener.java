/*
 * Runs once after the next layout pass of a text view to see whether its text wrapped. If the text
 * takes more than one line, it is set to 12 sp. When enabled, the stored right margin is also
 * applied to the view's LinearLayout params and the parent is asked to lay out again.
 */
package com.nd.android.pandareader.bookread.text;

import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

final class LineCountLayoutListener
    implements ViewTreeObserver.OnGlobalLayoutListener
{
    final HastenActivity activity;
    private final TextView textView;
    private final boolean rightMarginEnabled;
    private final int rightMargin;

    LineCountLayoutListener(HastenActivity activity, TextView textView, boolean rightMarginEnabled, int rightMargin)
    {
        this.activity = activity;
        this.textView = textView;
        this.rightMarginEnabled = rightMarginEnabled;
        this.rightMargin = rightMargin;
    }

    public final void onGlobalLayout() {
        ViewTreeObserver viewTreeObserver = textView.getViewTreeObserver();
        // The listener removes itself first, so the relayout caused by the resize does not run it
        // again.
        viewTreeObserver.removeGlobalOnLayoutListener(this);
        int lineCount = textView.getLineCount();
        // Shrink the text when it wraps onto more than one line
        if (lineCount > 1) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F);
            if (rightMarginEnabled) {
                // The cast holds only when the text view's parent is a LinearLayout.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
                layoutParams.rightMargin = rightMargin;
                android.view.ViewParent viewParent = textView.getParent();
                // Changing the params object in place does not trigger a new measure, hence the
                // explicit request on the parent.
                viewParent.requestLayout();
            }
        }
    }
}
