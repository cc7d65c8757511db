/*
 * Hides the soft keyboard from a view once it loses focus; gaining focus does nothing here, so
 * showing the keyboard is left to the system.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

import com.nd.android.pandareader.util.ReaderUtils;

final class FocusChangeListener implements View.OnFocusChangeListener {

    FocusChangeListener(ReplyCommentActivity activity) {
        this.activity = activity;
    }

    final ReplyCommentActivity activity;

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            // 失去焦点，隐藏软键盘
            ReaderUtils.hideSoftKeyboard(v);
        }
    }

}
