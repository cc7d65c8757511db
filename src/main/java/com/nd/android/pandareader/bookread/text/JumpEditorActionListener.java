/*
 * Hides the soft keyboard when the percent field reports a next, done, go or unspecified editor
 * action (IDs 5, 6, 2 and 0), returning true to mark it handled. Any other action returns false so
 * default handling runs.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.KeyEvent;
import android.widget.TextView;

import com.nd.android.pandareader.util.ReaderUtils;

final class JumpEditorActionListener implements android.widget.TextView.OnEditorActionListener {
    final JumpDialogClickListener owner;

    JumpEditorActionListener(JumpDialogClickListener jumpdialogclicklistener) {
        owner = jumpdialogclicklistener;
    }

    @Override
    public final boolean onEditorAction(TextView textview, int actionId, KeyEvent keyevent) {
        boolean flag;
        if (actionId != 5 && actionId != 6 && actionId != 0 && actionId != 2) {
            flag = false;
        } else {
            ReaderUtils.hideSoftKeyboard(owner.activity.editText);
            flag = true;
        }
        return flag;
    }
}
