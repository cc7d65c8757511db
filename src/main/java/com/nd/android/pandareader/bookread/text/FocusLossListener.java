/*
 * Hides the soft keyboard for a view as soon as that view loses focus.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

import com.nd.android.pandareader.util.ReaderUtils;

final class FocusLossListener
    implements android.view.View.OnFocusChangeListener
{
    final HastenActivity activity;

    FocusLossListener(HastenActivity activity)
    {
        this.activity = activity;
    }

    public final void onFocusChange(View view, boolean flag) {
        // flag is false on focus loss; gaining focus does nothing.
        if(!flag)
            ReaderUtils.hideSoftKeyboard(view);
    }
}
