/*
 * Acts on the long-press menu choice for the activity's pendingEntry: choice 0 deletes that
 * message and choice 1 clears all messages. A message with no autoId, or one marked as waiting to
 * send or as sent, is removed through messageHelper with flag 1 and the list is redrawn at once.
 * Any other message is removed on the server, and MessageRemoveCallback finishes the work.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.nd.android.pandareader.zone.personal.MetaDetailHelper;

final class MessageMenuClickListener implements DialogInterface.OnClickListener {
    MessageMenuClickListener(MessageLongClickListener messageLongClickListener) {
        this.parent = messageLongClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (this.parent.activity.pendingEntry != null) {
            // On the local path the waiting indicator shown here is hidden at once. On the server
            // path it stays until MessageRemoveCallback hides it.
            this.parent.activity.showWaiting(false, 1);
            if (which == 0) {
                if (TextUtils.isEmpty(this.parent.activity.pendingEntry.autoId) || "__msg_waitting_send".equals(this.parent.activity.pendingEntry.autoId) || "__msg_sended".equals(this.parent.activity.pendingEntry.autoId)) {
                    if (this.parent.activity.messageHelper != null) {
                        this.parent.activity.pendingEntry.flag = 1;
                        this.parent.activity.messageHelper.deleteMessage(this.parent.activity.pendingEntry);
                    }
                    this.parent.activity.pendingSelection = -2;
                    this.parent.activity.refreshMessages();
                    this.parent.activity.hideWaiting();
                } else {
                    MetaDetailHelper.removeMyMessage(this.parent.activity.requestClient, this.parent.activity.pendingEntry.autoId, this.parent.activity.pendingEntry.sendId, this.parent.activity.pendingEntry.recId, new MessageRemoveCallback(this));
                }
            } else if (which == 1) {
                this.parent.activity.clearAllMessages();
            }
        }
    }

    final MessageLongClickListener parent;
}
