/*
 * Enforces the note editor's limits of 140 characters and 10 lines. beforeTextChanged and
 * onTextChanged record the whole text before and after each edit. When a limit is exceeded,
 * afterTextChanged uses the length difference to remove just the new input, and registers a
 * ToastPositionCallback with StatusBarUtil for each limit that was hit.
 */
package com.nd.android.pandareader.bookread.text;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;

import com.nd.android.pandareader.common.StatusBarUtil;

final class NoteTextWatcher implements TextWatcher
{
    final NoteShareActivity activity;
    private String afterText;
    private String beforeText;

    NoteTextWatcher(NoteShareActivity activity)
    {
        this.activity = activity;
        beforeText = null;
        afterText = null;
    }

    public final void afterTextChanged(Editable editable)
    {
        // Message 1100 goes to the activity's handler on every change, whether or not the text is
        // then trimmed.
        activity.handler.sendEmptyMessage(1100);
        // Undo the last input when the note exceeds 140 characters or 10 lines
        if(afterText.length() > 140 || this.activity.noteEditText.getLineCount() > 10)
        {
            if(afterText.length() > 140)
            {
                StatusBarUtil.addToastPositionCallback(activity, ((com.nd.android.pandareader.common.ToastPositionCallback) (new WordExceedToastCallback(this))));
            }
            if(this.activity.noteEditText.getLineCount() > 10)
            {
                StatusBarUtil.addToastPositionCallback(activity, ((com.nd.android.pandareader.common.ToastPositionCallback) (new LineExceedToastCallback(this))));
            }
            // The removed range ends at the cursor and starts as many characters back as the edit
            // added. For example, 138 characters before, 143 after, cursor at 143: characters 138
            // to 143 are deleted.
            editable.delete(this.activity.noteEditText.getSelectionStart() - (afterText.length() - beforeText.length()), this.activity.noteEditText.getSelectionEnd());
            // setText runs this watcher again; the trimmed text then passes the length check.
            this.activity.noteEditText.setText(editable);
            if(this.activity.noteEditText.getText() instanceof Spannable)
            {
                Spannable spannable = (Spannable)this.activity.noteEditText.getText();
                // Places the cursor after the last character, whatever position the edit had.
                Selection.setSelection(spannable, this.activity.noteEditText.getText().length());
            }
        }
    }

    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
        beforeText = charsequence.toString();
    }

    public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
        afterText = charsequence.toString();
    }
}
