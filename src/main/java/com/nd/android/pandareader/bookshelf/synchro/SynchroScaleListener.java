/*
 * Applies the sync interval index chosen on the scale bar. The index is stored in the activity's
 * settings and saved. resetAndNotify then sets the countdown to -9, so getSyncUntilTime restarts
 * from the new interval, and the view is refreshed. Item selections do nothing; only index
 * selections act, and only when settings exist.
 */
package com.nd.android.pandareader.bookshelf.synchro;

import com.nd.android.pandareader.common.view.LabeledValue;
import com.nd.android.pandareader.common.view.ScaleBar;
import com.nd.android.pandareader.common.view.ScaleBarListener;

final class SynchroScaleListener implements ScaleBarListener{
    final SynchroShelfActivity synchroActivity;

    SynchroScaleListener(SynchroShelfActivity synchroActivity){
        this.synchroActivity = synchroActivity;
    }

    @Override
    public final void onItemSelected(ScaleBar sacle, LabeledValue scaleItem){
    }

    @Override
    public final void onIndexSelected(int item){
        if (synchroActivity.syncSettings != null){
            synchroActivity.syncSettings.setSyncTime(item);
            SynchroManager.saveSynchroSettings(synchroActivity.syncSettings);
            SynchroManager.resetAndNotify();
            synchroActivity.refreshView();
        }
    }
}
