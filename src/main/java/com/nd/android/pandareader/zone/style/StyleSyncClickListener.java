/*
 * When SynchroManager reports a sync in progress, a click only shows a toast hint. Otherwise it
 * builds a confirm dialog through ConfirmDialogs, passing 1000 and a new SyncLogoutCallback, and
 * shows it.
 */
package com.nd.android.pandareader.zone.style;

import android.app.Dialog;
import android.view.View;

import com.nd.android.pandareader.bookshelf.synchro.SynchroManager;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.util.ConfirmDialogs;
import com.nd.android.pandareader_ssj.R;

final class StyleSyncClickListener implements View.OnClickListener {
    
    /**
     * Package-private so that SyncLogoutCallback can reach the activity through this listener.
     */
    final StyleActivity activity;
    
    StyleSyncClickListener(StyleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (SynchroManager.isSyncStarted()) {
            ToastUtil.show(R.string.hint_syncing_by_logout);
        } else {
            SyncLogoutCallback callback = new SyncLogoutCallback(this);
            Dialog dialog = ConfirmDialogs.createConfirmDialog(activity, 1000,
                    callback);
            dialog.show();
        }
    }

}
