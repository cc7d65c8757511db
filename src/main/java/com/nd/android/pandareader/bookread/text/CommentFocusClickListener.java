/*
 * Handles a tap that hides the soft keyboard opened for the coin input, moves focus onto a given
 * image view and then asks the activity's root view to lay out again.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.nd.android.pandareader.util.ReaderUtils;

final class CommentFocusClickListener implements View.OnClickListener {
    final ReWardActivity activity;
    private final EditText coinInput;
    private final ImageView focusTarget;

    CommentFocusClickListener(ReWardActivity activity, EditText editText, ImageView imageView) {
        this.activity = activity;
        this.coinInput = editText;
        this.focusTarget = imageView;
    }

    @Override
    public final void onClick(View v) {
        ReaderUtils.hideSoftKeyboard(this.coinInput);
        // Focus is requested before the view is made focusable in touch mode, so this first
        // request depends on the focusability the view already has.
        this.focusTarget.requestFocus();
        this.focusTarget.setFocusableInTouchMode(true);
        this.activity.rootView.requestLayout();
    }
}
