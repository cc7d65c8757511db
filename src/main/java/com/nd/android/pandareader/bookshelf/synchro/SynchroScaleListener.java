package com.nd.android.pandareader.bookshelf.synchro;

import com.nd.android.pandareader.common.view.OnScaleChangeListener;
import com.nd.android.pandareader.common.view.ScaleBar;
import com.nd.android.pandareader.common.view.ScaleItem;

/**
 * Saves a new sync interval index when the scale changes, then resets the countdown so it restarts
 * with the new interval.
 */
final class SynchroScaleListener implements OnScaleChangeListener{
    final SynchroShelfActivity synchroActivity;

    SynchroScaleListener(SynchroShelfActivity synchroActivity){
        this.synchroActivity = synchroActivity;
    }

    @Override
    public final void onItemSelected(ScaleBar sacle, ScaleItem scaleItem){
    }

    @Override
    public final void onItemChanged(int item){
        if (synchroActivity.syncSettings != null){
            synchroActivity.syncSettings.setSyncTime(item);
            SynchroManager.saveSynchroSettings(synchroActivity.syncSettings);
            SynchroManager.resetAndNotify();
            synchroActivity.refreshView();
        }
    }
}
