/*
 * Shows the note line-limit toast once a ToastPositionCallback inset is delivered, placing it
 * relative to the note_floor panel.
 */
package com.nd.android.pandareader.bookread.text;

import android.widget.LinearLayout;
import android.view.Gravity;

import com.nd.android.pandareader.common.ToastPositionCallback;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_ssj.R;

final class LineExceedToastCallback
    implements ToastPositionCallback
{
    final NoteTextWatcher watcher;

    LineExceedToastCallback(NoteTextWatcher watcher)
    {
        this.watcher = watcher;
    }

    public final void onToastPosition(int inset)
    {
        LinearLayout linearlayout = (LinearLayout)watcher.activity.findViewById(R.id.panel_note_floor);
        int heightPixels = watcher.activity.getResources().getDisplayMetrics().heightPixels;
        // The toast is simply centered when the panel's bottom equals the screen height minus the
        // inset. Otherwise its offset is panel top minus panel height minus half the remaining
        // height. For example, top 1200, height 300, screen 1920, inset 60 gives 900 - 930 = -30.
        if(linearlayout.getBottom() == heightPixels - inset)
            ToastUtil.showToast(R.string.note_line_exceed, Gravity.CENTER_VERTICAL);
        else
            ToastUtil.showToast(R.string.note_line_exceed, Gravity.CENTER_VERTICAL, (linearlayout.getTop() - linearlayout.getHeight()) - (heightPixels - inset) / 2);
    }
}
