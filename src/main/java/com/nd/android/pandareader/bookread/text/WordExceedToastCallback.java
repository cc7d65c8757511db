/*
 * Shows the note length-limit toast, with note_word_exceed formatted with 140, once a
 * ToastPositionCallback inset is delivered. The toast is placed relative to the note_floor panel,
 * and 140 must match the limit checked in NoteTextWatcher.
 */
package com.nd.android.pandareader.bookread.text;

import android.widget.LinearLayout;
import android.view.Gravity;

import com.nd.android.pandareader.common.ToastPositionCallback;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_ssj.R;

final class WordExceedToastCallback
    implements ToastPositionCallback
{
    final NoteTextWatcher watcher;

    WordExceedToastCallback(NoteTextWatcher watcher)
    {
        this.watcher = watcher;
    }

    public final void onToastPosition(int inset)
    {
        LinearLayout linearlayout = (LinearLayout)watcher.activity.findViewById(R.id.panel_note_floor);
        int heightPixels = watcher.activity.getResources().getDisplayMetrics().heightPixels;
        // The toast is simply centered when the panel's bottom equals the screen height minus the
        // inset. Otherwise its offset is panel top minus panel height minus half the remaining
        // height. For example, top 800, height 200, screen 1280, inset 40 gives 600 - 620 = -20.
        if(linearlayout.getBottom() == heightPixels - inset)
            ToastUtil.showToast(watcher.activity.getString(R.string.note_word_exceed, new Object[] {
                Integer.valueOf(140)
            }).toString(), Gravity.CENTER_VERTICAL);
        else
            ToastUtil.showToast(watcher.activity.getString(R.string.note_word_exceed, new Object[] {
                Integer.valueOf(140)
            }).toString(), Gravity.CENTER_VERTICAL, (linearlayout.getTop() - linearlayout.getHeight()) - (heightPixels - inset) / 2);
    }
}
