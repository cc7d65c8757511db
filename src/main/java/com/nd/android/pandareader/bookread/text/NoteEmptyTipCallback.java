/*
 * Shows the empty-note toast for the sina branch of the note share screen. It places the toast
 * using the bottom note panel's bounds and the height value passed in by the toast helper.
 */
package com.nd.android.pandareader.bookread.text;

import android.widget.LinearLayout;
import android.view.Gravity;

import com.nd.android.pandareader.common.ToastPositionCallback;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_ssj.R;

final class NoteEmptyTipCallback implements ToastPositionCallback {
    final NoteShareClickListener clickListener;

    NoteEmptyTipCallback(NoteShareClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public final void onToastPosition(int height) {
        LinearLayout panelForm = (LinearLayout) this.clickListener.activity.findViewById(R.id.panel_note_floor);
        int screenHeight = this.clickListener.activity.getResources().getDisplayMetrics().heightPixels;
        // Exact match only: when the panel's bottom equals screen height minus height, the toast
        // is just centred vertically with no offset.
        if (panelForm.getBottom()== screenHeight - height) {
            ToastUtil.show(R.string.note_isEmpty, Gravity.CENTER_VERTICAL);
            return;
        }

        // Example: screen 1920, height 60, panel top 1500 and panel height 200 give 1500 - 200 -
        // (1860 / 2) = 370 as the offset.
        int offset = panelForm.getTop() - panelForm.getHeight() - (screenHeight - height) / 2;
        ToastUtil.showWithOffset(R.string.note_isEmpty, Gravity.CENTER_VERTICAL, offset);
    }
}
