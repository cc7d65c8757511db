/*
 * Callback for the sync thread. startSyncWork reloads the shelf and starts a SyncWorker on a new
 * thread, and progress reports wake that worker through the shared monitor. Success zeroes
 * progress, sets the state idle, resets, refreshes both shelf screens and shows a toast. Failure
 * only resets and reloads.
 */
package com.nd.android.pandareader.bookshelf.synchro;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_ssj.R;

final class SynchroCallback extends SyncTaskCallback{
    int progress;
    int notifyProgress;

    byte[] monitor = new byte[0];

    private Runnable workerRunnable = new SyncWorker(this);

    @Override
    public final void startSyncWork(){
        SynchroManager.reloadBookShelf();
        new Thread(workerRunnable).start();
    }

    @Override
    public final void onProgress(int newProgress){
        // Progress only moves forward; a report at or below the current value is ignored.
        if(newProgress <= progress){
            return;
        }
        
        int oldProgress = progress;
        progress = newProgress;

        int currentProgress = notifyProgress;
        // Notifies only when notifyProgress equals the previous progress. For example, with both
        // at 20, a report of 35 notifies; if notifyProgress is still 10, it returns without
        // notifying.
        if(currentProgress != oldProgress){
            return;
        }

        try{
            synchronized(monitor){
                monitor.notify();
            }
        }
        catch (Exception e){
        }
    }

    @Override
    public final void onSuccess(){
        SynchroManager.setSyncProgress(0);
        SynchroManager.setSyncState(SynchroManager.SYNC_STATE_IDLE);
        SynchroManager.resetSyncAndNotify();
        SynchroManager.reloadBookShelf();
        SynchroManager.updateSynchroShelfView();
        SynchroManager.updateBookShelfSyncState();

        ToastUtil.showResource(R.string.syn_success);
    }

    @Override
    public final void onFailure(){
        SynchroManager.resetSyncAndNotify();
        SynchroManager.reloadBookShelf();
    }
}
