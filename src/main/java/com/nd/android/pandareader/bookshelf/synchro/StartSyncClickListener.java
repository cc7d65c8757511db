/*
 * Handles the start button in the sync setting hint popup. It closes the popup and saves the flag
 * that stops the hint from showing again. It then starts a sync, but only when the host is the
 * bookshelf activity.
 */
package com.nd.android.pandareader.bookshelf.synchro;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.nd.android.pandareader.bookshelf.BookShelfActivity;

final class StartSyncClickListener implements View.OnClickListener{
    private final PopupWindow popupWindow;

    private final Activity activity;

    StartSyncClickListener(PopupWindow popupWindow, Activity activity){
        this.popupWindow = popupWindow;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view){
        popupWindow.dismiss();
        SynchroManager.disableSyncSetting();
        if (activity instanceof BookShelfActivity){
            // The scan cache is cleared and progress set to 1 only when progress is 0. Otherwise
            // startSync runs with the progress already recorded.
            if (SynchroManager.getSyncProgress() == 0){
                SynchroManager.clearSyncCache();
                SynchroManager.setSyncProgress(1);
            }
            ((BookShelfActivity)activity).startSync();
        }
    }
}
