/*
 * Finishes a server-side message delete begun from the long-press menu, reaching the activity
 * through two parent links. On request id 3001 with result state 10000 and a true result, the
 * entry is taken out of entries and stored through messageHelper with flag 2, and the list is
 * redrawn. The error view is then hidden if items remain, or an empty-messages view is shown if
 * none do.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import com.nd.android.pandareader.common.cache.PullListener;
import com.nd.android.pandareader.common.cache.RequestFlag;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.NdResultData;

final class MessageRemoveCallback implements PullListener {
    MessageRemoveCallback(MessageMenuClickListener messageMenuClickListener) {
        this.parent = messageMenuClickListener;
    }

    @Override
    public final void onError(int requestId, int errorCode, RequestFlag requestFlag) {
        // On failure, an empty list gets a full error view, while a list that still has items
        // keeps them and shows only a toast.
        if (this.parent.parent.activity.entries == null || this.parent.parent.activity.entries.isEmpty()) {
            if (!(this.parent.parent.activity.refreshGroup == null || this.parent.parent.activity.refreshGroup.isErrorViewShow())) {
                this.parent.parent.activity.refreshGroup.setErrorMessage(this.parent.parent.activity.getString(R.string.network_error));
                this.parent.parent.activity.refreshGroup.showErrorView();
            }
        } else {
            ToastUtil.showError(R.string.network_error);
        }
        this.parent.parent.activity.hideWaiting();
    }

    @Override
    public final void onPulled(int requestId, Object data, RequestFlag requestFlag) {
        NdResultData ndResultData = (NdResultData) data;
        // entries.remove is part of the condition, so this block is skipped when pendingEntry is
        // no longer in the list.
        if (requestId == 3001 && ndResultData != null && ndResultData.resultState == 10000 && ndResultData.result && this.parent.parent.activity.pendingEntry != null && this.parent.parent.activity.entries != null && this.parent.parent.activity.entries.remove(this.parent.parent.activity.pendingEntry)) {
            if (this.parent.parent.activity.messageHelper != null) {
                this.parent.parent.activity.pendingEntry.flag = 2;
                this.parent.parent.activity.messageHelper.addMessage(this.parent.parent.activity.pendingEntry);
            }
            if (this.parent.parent.activity.entries != null && !this.parent.parent.activity.entries.isEmpty()) {
                this.parent.parent.activity.hasMore = false;
            } else if (this.parent.parent.activity.entries != null && this.parent.parent.activity.entries.isEmpty()) {
                this.parent.parent.activity.hasMore = true;
            }
            this.parent.parent.activity.pendingSelection = -2;
            this.parent.parent.activity.refreshMessages();
        }
        // This step runs whatever the reply was, so the error view matches the list even when the
        // delete failed.
        if (this.parent.parent.activity.entries != null && !this.parent.parent.activity.entries.isEmpty()) {
            if (!(this.parent.parent.activity.refreshGroup == null || !this.parent.parent.activity.refreshGroup.isErrorViewShow())) {
                this.parent.parent.activity.refreshGroup.hideErrorView();
            }
        } else if (this.parent.parent.activity.refreshGroup != null && !this.parent.parent.activity.refreshGroup.isErrorViewShow() && this.parent.parent.activity.showErrorView) {
            this.parent.parent.activity.refreshGroup.setErrorMessage(this.parent.parent.activity.getString(R.string.meta_message_none));
            this.parent.parent.activity.refreshGroup.showErrorView();
            ReaderUtils.hideSoftKeyboard(this.parent.parent.activity.editText);
        }
        this.parent.parent.activity.hideWaiting();
    }

    final MessageMenuClickListener parent;
}
