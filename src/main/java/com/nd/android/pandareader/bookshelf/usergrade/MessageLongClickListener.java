/*
 * Opens a menu dialog on a long press of a message and records the pressed entry in the activity's
 * pendingEntry, which the menu's click handler acts on. It returns true to consume the press.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.view.View;

import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.NdMessageData.Entry;

final class MessageLongClickListener implements View.OnLongClickListener {
    MessageLongClickListener(SmsDetailActivity smsDetailActivity) {
        this.activity = smsDetailActivity;
    }

    @Override
    public final boolean onLongClick(View view) {
        Object tag = view.getTag();
        // A view without an Entry tag still opens the menu but keeps the previous pendingEntry.
        if (tag != null && (tag instanceof Entry)) {
            this.activity.pendingEntry = (Entry) tag;
        }
        DialogBuilder dialogBuilder = new DialogBuilder(this.activity).setTitle(R.string.button_menu);
        dialogBuilder.setItems(R.array.sms_detail_menu, new MessageMenuClickListener(this)).setNegativeButton(R.string.cancel, new MessageCancelClickListener(this));
        dialogBuilder.show();
        return true;
    }

    final SmsDetailActivity activity;
}
