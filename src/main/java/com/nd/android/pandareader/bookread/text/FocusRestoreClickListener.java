/*
 * On click, hides the keyboard opened for the edit text, moves focus to the image view and asks
 * the activity's root view to lay out again.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.nd.android.pandareader.util.ReaderUtils;

final class FocusRestoreClickListener
    implements android.view.View.OnClickListener
{
    final HastenActivity activity;
    private final EditText editText;
    private final ImageView imageView;

    FocusRestoreClickListener(HastenActivity activity, EditText editText, ImageView imageView)
    {
        this.activity = activity;
        this.editText = editText;
        this.imageView = imageView;
    }

    /**
     * Works on the edit text and image view given at construction, not on the clicked view, so it
     * can be attached to any view.
     */
    public final void onClick(View view) {
        ReaderUtils.hideSoftKeyboard(editText);
        imageView.requestFocus();
        imageView.setFocusableInTouchMode(true);
        activity.rootView.requestLayout();
    }
}
