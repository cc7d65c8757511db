/*
 * Flips a sync option switch on the synchro shelf screen, copies the new value into the activity's
 * settings by view id and saves them. For the auto-sync switch, turning it on logs an event and
 * notifies the shelf, and turning it off clears the scan cache. Either way its panel is shown or
 * hidden and the view refreshed.
 */
package com.nd.android.pandareader.bookshelf.synchro;

import android.view.View;

import com.nd.android.pandareader.AnalyticsHelper;
import com.nd.android.pandareader_ssj.R;

final class SyncSwitchClickListener implements View.OnClickListener{
    final SynchroShelfActivity synchroActivity;

    SyncSwitchClickListener(SynchroShelfActivity synchroActivity){
        this.synchroActivity = synchroActivity;
    }

    @Override
    public final void onClick(View svalue){
        // The view's selected flag is the switch state. It is inverted first so the saved setting
        // and the auto-sync branch both use the new value.
        boolean selected = !svalue.isSelected();
        svalue.setSelected(selected);
        // With null settings nothing is saved, but the switch still flips.
        if (synchroActivity.syncSettings != null){
            synchroActivity.syncSettings.setOption(svalue.getId(), selected);
            SynchroManager.saveSynchroSettings(synchroActivity.syncSettings);
        }

        if (svalue.getId() == R.id.chk_syn_auto){
            if (selected){
                AnalyticsHelper.logEvent(synchroActivity, AnalyticsHelper.eventCode10025, AnalyticsHelper.shelfAutoSyncSettings);
                SynchroManager.notifyShelfChanged();
            }
            else{
                SynchroManager.clearSyncCache();
            }
            if (synchroActivity.autoSyncPanel != null){
            	synchroActivity.autoSyncPanel.setVisibility(selected ? View.VISIBLE : View.GONE);
            }
            synchroActivity.refreshView();
        }
    }
}
