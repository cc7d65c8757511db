/*
 * Shows the empty-note toast for the bookshop branch of the note share screen. It places the toast
 * from the bottom note panel's bounds with the same arithmetic as NoteEmptyTipCallback.
 */
package com.nd.android.pandareader.bookread.text;

import android.widget.LinearLayout;
import android.view.Gravity;

import com.nd.android.pandareader.common.ToastPositionCallback;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_ssj.R;

final class NoteEmptyTipRetryCallback implements ToastPositionCallback {
    final NoteShareClickListener clickListener;

    NoteEmptyTipRetryCallback(NoteShareClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public final void onToastPosition(int height) {
        LinearLayout panelForm = (LinearLayout) this.clickListener.activity.findViewById(R.id.panel_note_floor);
        int screenHeight = this.clickListener.activity.getResources().getDisplayMetrics().heightPixels;
        // When the panel's bottom is exactly at screen height minus height, the toast stays plain
        // and vertically centred.
        if (panelForm.getBottom() == screenHeight - height) {
            ToastUtil.show(R.string.note_isEmpty, Gravity.CENTER_VERTICAL);
            return;
        }
        // Example: screen 1280, height 80, panel top 900 and panel height 150 give 900 - 150 - 600
        // = 150.
        int offset = panelForm.getTop() - panelForm.getHeight() - (screenHeight - height) / 2;
        ToastUtil.showWithOffset(R.string.note_isEmpty, Gravity.CENTER_VERTICAL, offset);
    }
}
