/*
 * Runs one shelf upload pass on the calling thread. It logs the event, marks the state as running,
 * uploads through the shared shelf loader, then waits until no uploading activity is left on the
 * stack. The upload result and the loader's cancel flag decide the cleanup and feedback. The
 * bookshelf is reloaded both before and after. All state lives in SynchroManager's static fields,
 * and isCanceled is checked before any reset drops that loader.
 */
package com.nd.android.pandareader.bookshelf.synchro;

import com.nd.android.pandareader.AnalyticsHelper;
import com.nd.android.pandareader.backup.UpdateInfo;
import com.nd.android.pandareader.common.ActivityStack;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.util.StringUtils;
import com.nd.android.pandareader_ssj.R;

final class SyncRunnable implements Runnable{
    SyncRunnable(){
    }

    @Override
    public final void run()
    {
        // The returned instance is discarded; the event is logged against the previous activity on
        // the stack.
        ActivityStack.getInstance();

        AnalyticsHelper.logEvent(ActivityStack.getPrevious(), AnalyticsHelper.eventCode10026, AnalyticsHelper.shelfSyncLocalOptions);

        LogUtils.info("$$  **** createSyncRunnable ****");
        // A nonzero progress means a sync was already marked under way, so the automatic sync flag
        // is cleared before this pass.
        if (SynchroManager.hasSyncProgress()){
            SynchroManager.setAutoSyncOn(false);
        }
        SynchroManager.setSyncState(SynchroManager.SYNC_STATE_RUN);
        SynchroManager.reloadBookShelf();

        UpdateInfo uploadFileResult = SynchroManager.getShelfLoader().upload();

        LogUtils.debug("$$  **** finish uploadfileresult ****");

        // Polls every 100 ms while any activity matching the uploading filter is on the stack. The
        // sleep holds the DownloadClient class lock. An interrupt or any other throwable is
        // swallowed, so the loop keeps polling.
        while (SynchroManager.hasUploadingFiles()){
            try{
                synchronized(DownloadClient.class){
                	java.lang.Thread.sleep(100);
                }
            }
            catch (Throwable throwable){
            }
        }

        // A cancel resets state without a message; a success resets and opens the result dialog on
        // the root activity; any other case resets, clears the loader cache and shows the server message or
        // a generic failure.
        if (SynchroManager.getShelfLoader().isCanceled()){
            SynchroManager.resetSyncAndNotify();
            LogUtils.debug("$$  **** synchro cancel ****");
        }
        else{
            // A null result counts as a failure and falls to the else branch.
            if ((uploadFileResult != null) && uploadFileResult.success){
                SynchroManager.resetSyncAndNotify();
                ActivityStack.getInstance();
                SynchroManager.showSynchroDialogWithResult(ActivityStack.getRoot(), uploadFileResult);
                LogUtils.debug("$$  **** show synchro dialog ****");
            }
            else{
                SynchroManager.resetSyncAndNotify();
                SynchroManager.getShelfLoader().clearCache();
                if ((uploadFileResult != null) && !StringUtils.isEmpty(uploadFileResult.message)){
                    ToastUtil.show(uploadFileResult.message);
                }
                else{
                    ToastUtil.showResource(R.string.syn_fail);
                }
                LogUtils.error("$$  **** sync fail: " + DownloadClient.getNetworkState() + " ****");
            }
        }
        // Reloads again so the shelf shows the state after the reset above.
        SynchroManager.reloadBookShelf();
    }
}
