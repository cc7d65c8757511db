/*
 * Holds the process-wide shelf sync state in static fields and the operations around it. These
 * cover the sync settings and times in the SYSTEM_SETTING preferences, lazy creation of the shared
 * ShelfFileLoader and SyncThread, and tracking of state, type and progress. Open shelf activities
 * are reached through ActivityStack filters to reload or refresh them. resetSyncState is the
 * common teardown: it clears the scan task, zeroes type, state and progress, releases and drops
 * the loader, and clears the auto-sync flag, so the next getShelfLoader call builds a new loader.
 * syncUntilTime uses -1 for "load from preferences" and -9 for "cleared".
 */
package com.nd.android.pandareader.bookshelf.synchro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.PopupWindow;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.DeveloperConfig;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.backup.ShelfFileLoader;
import com.nd.android.pandareader.backup.UpdateInfo;
import com.nd.android.pandareader.bookshelf.BookShelfActivity;
import com.nd.android.pandareader.bookshelf.BookShelfFileFilter;
import com.nd.android.pandareader.common.ActivityStack;
import com.nd.android.pandareader.common.Wait;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.util.DateFormatter;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader.skin.SyncSettingHintView;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareader_ssj.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class SynchroManager
{
    /**
     * getSyncType returns this when syncType is still 0.
     */
    private static final int MANUAL_SYNC         = 1;

    /**
     * Values of syncState. isSyncIdle is true for both IDLE and RUN, and isSyncStarted for
     * anything except IDLE.
     */
    static final int         SYNC_STATE_IDLE     = 0;
    static final int         SYNC_STATE_RUN      = 1;
    static final int         SYNC_STATE_DONE     = 2;
    static final int         SYNC_STATE_CANCEL   = 3;

    /**
     * Values of the not_hite_syn_check_file preference. shouldShowCheckFileHint is true for 0 and
     * 2, shouldCheckFile is false only for 2, and saveCheckFileHintFlag writes 0 back as 1.
     */
    private static final int CHECK_FILE_HITE     = 0;
    private static final int CHECK_FILE_NO_HITE  = 1;
    private static final int CHECK_FILE_ONCE     = 2;
    //同步间隔时间
    private static final long[] longSyncIntervals  = new long[]{
        1000 * 60 * 60,         //1小时
        1000 * 60 * 60 * 12,    //12小时
        1000 * 60 * 60 * 24,    //1天
        1000 * 60 * 60 * 24 * 3,//3天
        1000 * 60 * 60 * 24 * 7 //7天
    };

    //同步间隔时间（短）
    private static final long[] shortSyncIntervals = new long[]{
        1000 * 60,          //1分钟
        1000 * 60 * 3,      //3分钟
        1000 * 60 * 5,      //5分钟
        1000 * 60 * 10,     //10分钟
        1000 * 60 * 15,     //15分钟
    };


    /**
     * Runtime-only flag, never persisted. resetSyncState clears it, and so does getSyncUntilTime
     * when it falls back to the configured interval. isAutoSyncActive also requires the saved
     * auto-sync setting.
     */
    private static boolean autoSyncOn;

    private static int syncType;

    /**
     * 0 means no sync is marked under way. StartSyncClickListener sets 1 before starting, and
     * resetSyncState and SynchroCallback.onSuccess set it back to 0.
     */
    private static int syncProgress;

    private static int syncState;

    /**
     * Countdown in milliseconds. -1 makes getSyncUntilTime read the saved value; -9, set by
     * clearSyncCache, makes it skip that value and restart from the configured interval.
     */
    private static long syncUntilTime     = -1;

    /**
     * 0 or below means not loaded; loadLastSyncTime keeps rereading the preference until a
     * positive value is held.
     */
    private static long lastSyncTime      = -1;

    private static int checkFileHintFlag;

    static SyncTask scanTask;

    private static Animation blinkAnimation;

    /**
     * The single shared sync thread. getSyncThread replaces it once finished, and cancelSync,
     * finishSyncThread and stopSyncThread act on it.
     */
    private static SyncThread syncThread;

    /**
     * Built lazily by getShelfLoader; resetSyncState releases it and sets it to null.
     */
    private static ShelfFileLoader shelfLoader;

    /**
     * Cached not_syn_setting preference. -1 means not yet read, and 1 makes shouldShowSyncSetting
     * return false.
     */
    private static int syncSettingFlag = -1;

    /**
     * Shared by formatTime and formatDateText and created on first use under the class lock.
     */
    private static DateFormatter dateFormatter = null;




    /**
     * Returns the formatted last sync time, or an empty string when the stored time is 0 or below.
     */
    public static String getLastSyncText()
    {
        long timeMillis = loadLastSyncTime();
        if (timeMillis> 0)
        {
            return formatTime(timeMillis);
        }
        return "";
    }

    /**
     * Reads the preference on every call and caches it in checkFileHintFlag, which
     * saveCheckFileHintFlag later writes back.
     */
    private static int loadCheckFileHintFlag()
    {
        SharedPreferences sp = ApplicationInit.appContext.getSharedPreferences("SYSTEM_SETTING", Context.MODE_PRIVATE);
        checkFileHintFlag = sp.getInt("not_hite_syn_check_file", 0);
        return checkFileHintFlag;
    }

    /**
     * Posts a ShelfChangedTask to the UI thread of the previous activity on the stack; with no
     * such activity nothing is posted.
     */
    public static void notifyShelfChanged()
    {
        ActivityStack.getInstance();
        BaseActivity  activity  =  ActivityStack.getPrevious();
        if (activity != null)
        {
            activity.runOnUiThread(new ShelfChangedTask());
        }
    }

    public static Runnable createSyncRunnable(){

        return new SyncRunnable();
    }


    /**
     * Stops and drops the scan task, then sets the countdown to -9 so getSyncUntilTime restarts
     * from the interval instead of the saved value.
     */
    public static void clearSyncCache(){
        if (scanTask != null){
        	scanTask.stop();
            scanTask = null;
        }
        System.gc();
        syncUntilTime = -9;
    }

    /**
     * Clears only the scan cache and countdown, unlike resetSyncAndNotify below, which runs the
     * full resetSyncState.
     */
    public static void resetAndNotify(){
        clearSyncCache();
        notifyShelfChanged();
    }

    public static void resetSyncAndNotify(){
        resetSyncState();
        notifyShelfChanged();
    }

    /**
     * Returns the names of the loader's local files, or null rather than an empty list when there
     * are none.
     */
    public static List getFileNames() {
        List localFiles = SynchroManager.getShelfLoader().getLocalFiles();

        List fileNames = null;

        if ((localFiles == null) || localFiles.isEmpty()) {
            return fileNames;
        }

        fileNames = new ArrayList(localFiles.size());

        for (Iterator iterator = localFiles.iterator(); iterator.hasNext();) {
            File file = (File) iterator.next();
            fileNames.add(file.getName());
        }

        return fileNames;
    }


    public static boolean hasFiles() {
        List localFiles = SynchroManager.getShelfLoader().getLocalFiles();
        return (localFiles != null) && !localFiles.isEmpty();
    }

    /**
     * True while any activity matching UploadingActivityFilter is on the stack; SyncRunnable polls
     * this after uploading.
     */
    public static boolean hasUploadingFiles(){
        ActivityStack.getInstance();
        return ActivityStack.hasActivity(new UploadingActivityFilter());
    }

    /**
     * Joins the loader's error file names into one message and shows it in a dialog on the
     * previous activity's UI thread. Returns early when the list is empty or there is no such
     * activity.
     */
    public static void showErrorFiles(){
        ArrayList errorFileNames = getShelfLoader().getErrorFileNames();
        if((errorFileNames == null) || errorFileNames.isEmpty()){
            return;
        }

        StringBuilder msg = new StringBuilder();
        int index = 0;
        int length = errorFileNames.size();

        // index counts every entry, including skipped empty names, and a separator follows each
        // entry except the last. For example, three names give name, separator, name, separator,
        // name.
        for(Iterator iterator = errorFileNames.iterator(); iterator.hasNext(); index++){
            String fileName = (String)iterator.next();
            if(TextUtils.isEmpty(fileName)){
                continue;
            }

            msg.append(ApplicationInit.appContext.getString(R.string.syn_file, fileName));
            if (length > 1 && index >= 0 && index < length - 1 ){
                msg.append(ApplicationInit.appContext.getString(R.string.punctuation_once));
            }
        }

        String errorMsg = ApplicationInit.appContext.getString(R.string.syn_error_file, msg);
        if(TextUtils.isEmpty(errorMsg)){
            return;
        }

        ActivityStack.getInstance();
        final Activity topActivity = ActivityStack.getPrevious();
        if(topActivity == null){
            return;
        }

        topActivity.runOnUiThread(new ShowErrorDialogTask(topActivity, errorMsg));
    }

    /**
     * Finds the bookshelf activity through ShelfRefreshFilter and posts a delayed overlay; the
     * cast relies on the filter matching only BookShelfActivity. The next three methods follow the
     * same pattern with their own filters and casts.
     */
    public static void refreshBookShelf(){
        ActivityStack.getInstance();
        BaseActivity  baseActivity  =  ActivityStack.findMatchingActivity(new ShelfRefreshFilter());
        if (baseActivity != null){
            ((BookShelfActivity)baseActivity).postDelayedOverlay();
        }
    }
    public static void reloadSynchroShelf(){
        ActivityStack.getInstance();
        BaseActivity baseActivity = ActivityStack.findMatchingActivity(new SynchroShelfReloadFilter());
        if (baseActivity != null){
            ((SynchroShelfActivity)baseActivity).reloadShelf();
        }
    }

    public static void updateSynchroShelfView(){
        ActivityStack.getInstance();
        BaseActivity baseActivity = ActivityStack.findMatchingActivity(new SynchroShelfUpdateFilter());
        if (baseActivity != null){
            ((SynchroShelfActivity)baseActivity).refreshView();
        }
    }

    public static void reloadBookShelf(){
        ActivityStack.getInstance();
        BaseActivity baseActivity = ActivityStack.findMatchingActivity(new ShelfReloadFilter());
        if (baseActivity != null){
            ((BookShelfActivity)baseActivity).postOverlayMessage();
        }
    }

    public static void updateBookShelfSyncState(){
        ActivityStack.getInstance();
        BaseActivity baseActivity = ActivityStack.findMatchingActivity(new ShelfStateFilter());
        // The refresh is posted only when the bookshelf activity reports it is enabled.
        if ((baseActivity != null) && ((BookShelfActivity)baseActivity).isEnable()){
            ((BookShelfActivity)baseActivity).postRefreshIfEnabled();
        }
    }

    /**
     * Uses binary units. Below 1048576 bytes it shows KB with a floor of 0.01, so 5 gives 0.01 KB
     * and 1536 gives 1.50 KB. Below 1073741824 it shows MB, so 1572864 gives 1.50 MB. Larger sizes
     * show GB.
     */
    public static String formatFileSize(float size)
    {
        if (size < 1048576f)
        {
            return String.format("%.2f KB", Math.max(0.01f, size / 1024f));
        }
        if (size < 1073741824f)
        {
            return String.format("%.2f MB", size / 1048576f);
        }
        return String.format("%.2f GB", size / 1073741824f);
    }

    /**
     * Parses text in yyyy-MM-dd HH:mm:ss form and reformats it with the shared formatter; returns
     * null when parsing fails.
     */
    public static String formatDateText(String dateText)
    {
        String result = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try
        {
            Date date = format.parse(dateText);
            if (date != null)
            {
                if (dateFormatter == null)
                {
                    synchronized (SynchroManager.class)
                    {
                        if (dateFormatter == null)
                        {
                            dateFormatter = new DateFormatter("## HH:mm", "MM-dd HH:mm");
                        }
                    }
                }
                result = dateFormatter.format(date);
            }
        }
        catch (ParseException e)
        {
            LogUtils.exception(e);
        }
        return result;
    }

    public static void setSyncProgress(int progress)
    {
        syncProgress = progress;
    }

    public static void setSyncUntilTime(long time)
    {
        syncUntilTime = time;
    }

    /**
     * Opens the dialog with no result and a show_view extra of 12582928;
     * showSynchroDialogWithResult passes the result and 0 instead.
     */
    public static void showSynchroDialog(Activity activity){
        startSynchroDialog(activity,null,12582928);
    }

    public static void showSynchroDialogWithResult(Activity activity,UpdateInfo uploadFileResult){
        startSynchroDialog(activity,uploadFileResult,0);
    }

    /**
     * Does nothing for a null activity. SINGLE_TOP and REORDER_TO_FRONT bring an existing dialog
     * activity forward instead of stacking another. The result, which may be null, goes in
     * tag_upload_data.
     */
    private static void startSynchroDialog(Activity activity,UpdateInfo uploadFileResult,int show){
        if (activity == null){
            return;
        }

        Intent intent = new Intent(activity, SynchroDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("tag_upload_data", uploadFileResult);
        intent.putExtra("show_view", show);
        activity.startActivity(intent);
    }


    /**
     * Detaches the old background's callback, then installs and starts sync_btn_gb_anmi as the
     * background and reapplies the skin. The cast requires that resource to load as an
     * AnimationDrawable.
     */
    public static void startSyncButtonAnimation(View view){
         if (view == null){
             return;
         }

         Drawable drawable = view.getBackground();
         if (drawable != null){
             drawable.setCallback(null);
         }

         Resources resources=ApplicationInit.appContext.getResources();

         AnimationDrawable animationDrawable=(AnimationDrawable)resources.getDrawable(R.drawable.sync_btn_gb_anmi);
         view.setBackgroundDrawable(animationDrawable);

         animationDrawable.start();
         SkinManager.getInstance().applySkin(view, false);
    }


    /**
     * Completes the current thread if there is one. The state becomes DONE only on success;
     * otherwise it is left unchanged.
     */
    public static void finishSyncThread(boolean isSyncOk){
        if (syncThread != null){
            syncThread.complete();
        }

        if (isSyncOk){
            syncState = SynchroManager.SYNC_STATE_DONE;
        }
    }

    /**
     * Writes the five sync settings under SYSTEM_SETTING keys and returns the commit result. Null
     * settings return false without writing anything.
     */
    public static boolean saveSynchroSettings(SyncState syncState){
        if (syncState == null){
            return false;
        }

        boolean enableAutoSync=syncState.isAutoSync();
        int syncFrequency=syncState.getSyncTime();
        boolean enableWifiSync=syncState.isWifiOnly();
        boolean enableBookSync=syncState.isSyncBook();
        long maxBookSize=syncState.getBookMaxSize();

        Context context=ApplicationInit.appContext;
        SharedPreferences sharedPreferences = context.getSharedPreferences("SYSTEM_SETTING", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();

        editor.putBoolean("syn_auto",enableAutoSync);
        editor.putInt("syn_time",syncFrequency);
        editor.putBoolean("syn_auto_wifi",enableWifiSync);
        editor.putBoolean("syn_book",enableBookSync);
        editor.putLong("syn_book_max_size",maxBookSize);

        return editor.commit();
    }

    /**
     * Returns 1 when sync may proceed (wifi not required, or wifi connected) and 2 when wifi is
     * required but not connected. In the second case a pending auto sync is reset and the shelf
     * notified.
     */
    public static int checkNetworkState(){
        int result=0;

        SyncState syncState=loadSynchroSettings();
        if((!syncState.isWifiOnly()) || (syncState.isWifiOnly() && DownloadClient.isWifiConnected())){
            result=1;
        }
        else{
            if (syncState.isWifiOnly() && (!DownloadClient.isWifiConnected())){
                result=2;
                if (isAutoSyncOn()){
                    resetSyncState();
                    notifyShelfChanged();
                }
            }
        }
        return result;
    }

    public static void setCheckFileHintFlag(int state){
        checkFileHintFlag = state;
    }

    /**
     * Updates the in-memory time and starts a new thread running SaveSyncTimeRunnable, so the
     * caller does not wait on the write.
     */
    public static void setLastSyncTime(long syncTime){
        lastSyncTime=syncTime;
        Runnable saveTimeRunnable = new SaveSyncTimeRunnable();
        new Thread(saveTimeRunnable).start();

    }

    public static void openSynchroShelf(Activity activity){
        if (activity == null){
            return;
        }
        Intent intent = new Intent(activity, SynchroShelfActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Stops and detaches a running background animation, then restores the shelf_sync background
     * and reapplies the skin.
     */
    public static void resetSyncButton(View view){
        if (view == null){
            return;
        }

        Drawable drawable = view.getBackground();
        if (drawable != null && drawable instanceof AnimationDrawable ){
            AnimationDrawable animationDrawable=(AnimationDrawable)drawable;
            if (animationDrawable.isRunning()){
                animationDrawable.stop();
            }
            animationDrawable.setCallback(null);
        }
        view.setBackgroundResource(R.drawable.shelf_sync);
        SkinManager.getInstance().applySkin(view, false);
    }

    public static void setAutoSyncOn(boolean state){
        autoSyncOn = state;
    }

    public static int getSyncProgress(){
        return syncProgress;
    }

    /**
     * Shows a full-screen, focusable popup over the activity's decor view; returns null for a null
     * activity. Tapping panel_shell dismisses it. panel_sync_setting has an empty listener, so
     * taps inside the settings panel are taken there and do not reach the shell.
     */
    public static PopupWindow showSyncSettingHint(final Activity activity){
        if (activity == null){
            return null;
        }

        View panel = View.inflate(activity, R.layout.layout_syn_setting_hint, null);
        SkinManager.getInstance().bindView(SyncSettingHintView.class,panel);

        final PopupWindow popupWindow = new PopupWindow(panel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        // A transparent background drawable is set together with outside-touch so the popup can be
        // dismissed by touches outside it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x0));
        popupWindow.setOutsideTouchable(true);

        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        panel.findViewById(R.id.btn_start_syn).setOnClickListener(new StartSyncClickListener(popupWindow, activity));
        panel.findViewById(R.id.panel_shell).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                popupWindow.dismiss();
            }
        });
        panel.findViewById(R.id.panel_sync_setting).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
            }
        });

        // The book switch starts from the saved syn_book value, and its listener updates this same
        // loaded settings object.
        SyncState syncState=SynchroManager.loadSynchroSettings();

        View chkSynBook = panel.findViewById(R.id.chk_syn_book);
        chkSynBook.setSelected(syncState.isSyncBook());
        chkSynBook.setOnClickListener(new SyncBookClickListener(syncState));

        return popupWindow;
    }

    public static String formatTime(long timeMillis){
        if (dateFormatter == null){
            synchronized(SynchroManager.class){
                if (dateFormatter == null){
                    dateFormatter = new DateFormatter("## HH:mm", "MM-dd HH:mm");
                }
            }
        }
        return dateFormatter.format(new Date(timeMillis));
    }

    /**
     * When stopNow is true the thread is destroyed outright; otherwise a started sync is cancelled
     * unless Wait reports waiting. Both paths clear the scan cache, then set syncUntilTime to -1
     * in place of the -9, so the next getSyncUntilTime reads the saved value.
     */
    public static void toggleSync(boolean stopNow){
        if(stopNow){
            stopSyncThread();
        }
        else if(isSyncStarted() && !Wait.isWaiting()){
            cancelSync();
        }
        clearSyncCache();
        syncUntilTime = -1;
    }

    public static void setSyncState(int state){
        SynchroManager.syncState = state;
    }

    /**
     * Builds the loader once from three resource string arrays and the saved maximum book size.
     * Because resetSyncState drops it, a later call builds a new loader from the current settings.
     */
    public static ShelfFileLoader getShelfLoader(){
        if (shelfLoader == null){
            synchronized(SynchroManager.class){
                if (shelfLoader == null){
                    String[]bookShelfFilter = ApplicationInit.appContext.getResources().getStringArray(R.array.bookShelfFilter);
                    String[]bookShelfIncludeFolder = ApplicationInit.appContext.getResources().getStringArray(R.array.bookShelfIncludeFolder);
                     String[]bookExcludeFolder = ApplicationInit.appContext.getResources().getStringArray(R.array.list_file);
                    BookShelfFileFilter bookShelfFileFilter = new BookShelfFileFilter(bookShelfFilter,bookShelfIncludeFolder,bookExcludeFolder);
                    SyncState syncState = loadSynchroSettings();
                    shelfLoader = new ShelfFileLoader(ApplicationInit.appContext, bookShelfFileFilter,syncState.getBookMaxSize());
                }
            }
        }
        return shelfLoader;
    }


    public static void setSyncType(int type){
        syncType = type;
    }

    /**
     * Maps progress to drawables sync_progress_1 to sync_progress_9 using level = (progress +
     * 10.11) / 11.11, truncated. For example, 1 gives 1, 50 gives 5, 89 gives 8, and 90 and above
     * give 9. Returns null for 0 or below, or when no such drawable exists.
     */
    public static Drawable getProgressDrawable(int progress){
        Drawable drawable=null;

        if (progress > 0){
            int level = progress >= 100 ? 9:(int)((progress + 10.11f) / 11.11f);
            int drawableId =  ApplicationInit.appContext.getResources().getIdentifier("sync_progress_" + level, "drawable", ApplicationInit.appContext.getPackageName());
            if (drawableId != 0)
                drawable =  ApplicationInit.appContext.getResources().getDrawable(drawableId);

        }
        return drawable;
    }

    /**
     * Returns the current thread, or a fresh one with a new SynchroCallback when there is none or
     * it has finished. A finished thread that is still alive is destroyed first.
     */
    public static SyncThread getSyncThread(){
        if ((syncThread == null) || syncThread.isFinished()){
            synchronized(SynchroManager.class){
                if ((syncThread == null) || syncThread.isFinished()){
                    if (syncThread != null && syncThread.isAlive()){
                        syncThread.destroy();
                    }

                    syncThread = null;
                    syncThread = new SyncThread();
                    syncThread.setCallback(new SynchroCallback());
                }
            }
        }

        return syncThread;
    }

    /**
     * True only when a thread exists and its status is 1 or 3.
     */
    public static boolean isSyncActive(){
        boolean result = false;

        if (syncThread != null){
            int threadState=syncThread.getSyncStatus();
            if ((threadState == 1) || (threadState == 3)){
                result = true;
            }
        }

        return result;
    }

    /**
     * The state becomes CANCEL even when there is no thread.
     */
    public static void cancelSync(){
        if (syncThread != null){
            syncThread.cancel();
        }
        syncState = SynchroManager.SYNC_STATE_CANCEL;

    }

    /**
     * Resets state and returns true when there is no thread, or it has finished and exited.
     * Otherwise it destroys the thread and returns false without resetting state. The field is
     * null afterwards in every case.
     */
    public static boolean stopSyncThread(){
        boolean isFinished=false;

        if ((syncThread == null) || (!syncThread.isAlive() && syncThread.isFinished())){
            resetSyncState();
            isFinished=true;
        }
        else{
            syncThread.destroy();
            syncThread=null;
        }
        syncThread=null;

        return isFinished;
    }

    private static void resetSyncState(){
        clearSyncCache();

        syncType=0;
        syncState=0;
        syncProgress=0;

        if (shelfLoader != null){
            shelfLoader.release();
            shelfLoader=null;
        }

        setAutoSyncOn(false);
    }

    /**
     * Defaults when nothing is saved: auto sync off, interval index 3 (3 days, or 10 minutes with
     * short intervals), wifi only on, book sync off, and a maximum book size of 31457280 bytes.
     */
    public static SyncState loadSynchroSettings(){
        SyncState syncState=new SyncState();

        SharedPreferences sharedPreferences = ApplicationInit.appContext.getSharedPreferences("SYSTEM_SETTING", Context.MODE_PRIVATE);

        syncState.setAutoSync(sharedPreferences.getBoolean("syn_auto",false));
        syncState.setSyncTime(sharedPreferences.getInt("syn_time",3));
        syncState.setWifiOnly(sharedPreferences.getBoolean("syn_auto_wifi",true));
        syncState.setSyncBook(sharedPreferences.getBoolean("syn_book",false));
        syncState.setBookMaxSize(sharedPreferences.getLong("syn_book_max_size",30*1024*1024L));

        return syncState;
    }


    public static boolean shouldShowCheckFileHint(){
        int state = loadCheckFileHintFlag();
        return ((state == CHECK_FILE_HITE) || (state == CHECK_FILE_ONCE));
    }


    public static boolean shouldCheckFile(){
        int state = loadCheckFileHintFlag();
        return (state != CHECK_FILE_ONCE);
    }

    /**
     * Writes the cached flag back, turning 0 into 1 so shouldShowCheckFileHint then returns false;
     * 1 and 2 are stored unchanged.
     */
    public static void saveCheckFileHintFlag(){
        Context context=ApplicationInit.appContext;

        SharedPreferences sharedPreferences = context.getSharedPreferences("SYSTEM_SETTING",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putInt("not_hite_syn_check_file",checkFileHintFlag == CHECK_FILE_HITE ? CHECK_FILE_NO_HITE : checkFileHintFlag);
        editor.commit();
    }

    /**
     * Reads the preference only while the cache is -1; only a stored 1 makes this return false.
     */
    public static boolean shouldShowSyncSetting(){
        boolean result=true;

        if (syncSettingFlag == -1){
            Context context=ApplicationInit.appContext;

            SharedPreferences sharedPreferences = context.getSharedPreferences("SYSTEM_SETTING", Context.MODE_PRIVATE);
            syncSettingFlag = sharedPreferences.getInt("not_syn_setting",0);
        }

        if (syncSettingFlag == 1){
            result = false;
        }
        return result;
    }

    /**
     * Sets both the cache and the preference to 1, so shouldShowSyncSetting returns false from
     * then on.
     */
    public static void disableSyncSetting(){
        syncSettingFlag=1;
        Context context=ApplicationInit.appContext;

        SharedPreferences sharedPreferences = context.getSharedPreferences("SYSTEM_SETTING", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putInt("not_syn_setting",syncSettingFlag);
        editor.commit();
    }

    public static boolean isSyncIdle(){
        return (syncState == SYNC_STATE_IDLE) || (syncState == SYNC_STATE_RUN);
    }

    public static boolean isSyncStarted(){
        return (syncState != SYNC_STATE_IDLE);
    }

    public static boolean hasSyncProgress(){
        return (syncProgress != 0);
    }

    public static int getSyncState(){
        return syncState;
    }

    /**
     * Formats the countdown as h:mm:ss, so 3723000 ms gives 1:02:03. The call may load or rebuild
     * syncUntilTime through getSyncUntilTime.
     */
    public static String formatRemainingTime(){
        long remainingSeconds = getSyncUntilTime()/1000;
        long hours            = remainingSeconds/3600;
        long minutes          = remainingSeconds%3600/60;
        long seconds          = remainingSeconds%60;
        
        return String.format("%1$d:%2$02d:%3$02d",hours,minutes,seconds);
    }

    /**
     * Stores whatever the field holds, including a negative marker such as -1 or -9.
     */
    public static void saveSyncUntilTime(){
        Context context=ApplicationInit.appContext;
        SharedPreferences sharedPreferences = context.getSharedPreferences("SYSTEM_SETTING",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putLong("syn_until_time",syncUntilTime);
        editor.commit();
    }

    public static int getSyncType(){
        return syncType == 0?MANUAL_SYNC:syncType;
    }

    public static void resetSyncType(){
        syncType=0;
    }

    public static void saveLastSyncTime(){
        Context context=ApplicationInit.appContext;
        SharedPreferences sharedPreferences = context.getSharedPreferences("SYSTEM_SETTING",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putLong("last_syn_time",lastSyncTime);
        editor.commit();
    }

    /**
     * A negative value is resolved once under the class lock; 0 is returned as it is. If the
     * loaded value is still 0 or below, the auto-sync flag is cleared and the countdown restarts
     * from the saved interval index. For example, index 2 gives 86400000 ms, or 300000 ms with
     * short intervals.
     */
    public static long getSyncUntilTime()
    {
        if (syncUntilTime < 0)
        {
            synchronized (SynchroManager.class)
            {
                if (syncUntilTime < 0)
                {
                    // syncUntilTime == -9 表示已被清除，此时不读取保存的值
                    if (syncUntilTime != -9)
                    {
                        Context context = ApplicationInit.appContext;
                        SharedPreferences sharedPreferences = context
                                .getSharedPreferences("SYSTEM_SETTING",
                                        Context.MODE_PRIVATE);
                        syncUntilTime = sharedPreferences.getLong(
                                "syn_until_time", -1);
                    }

                    if (syncUntilTime <= 0)
                    {
                        autoSyncOn = false;
                        
                        long[] syncIntervals = DeveloperConfig.getInstance().useShortSyncIntervals() ? shortSyncIntervals : longSyncIntervals;
                        
                        syncUntilTime = syncIntervals[loadSynchroSettings().getSyncTime()];
                    }
                }
            }
        }

        return syncUntilTime;
    }

    private static long loadLastSyncTime()
    {
        if (lastSyncTime <= 0)
        {
            synchronized (SynchroManager.class)
            {
                if (lastSyncTime <= 0)
                {
                    Context context = ApplicationInit.appContext;
                    SharedPreferences sharedPreferences = context.getSharedPreferences(
                            "SYSTEM_SETTING", Context.MODE_PRIVATE);
                    
                    // When nothing is stored this reads -1, so no time is shown and the value is
                    // reread on the next call.
                    lastSyncTime = sharedPreferences.getLong("last_syn_time", -1);
                }
            }
        }
        return lastSyncTime;
    }

    /**
     * True only when both the saved auto-sync setting and the runtime flag are on.
     */
    public static boolean isAutoSyncActive(){
        return SynchroManager.loadSynchroSettings().isAutoSync() && isAutoSyncOn();
    }

    public static boolean isAutoSyncOn(){
        return autoSyncOn;
    }

    /**
     * Clears the cached loader, sync thread, scan task and animation so later calls create them
     * again.
     */
    public static void clearAll()
    {
        shelfLoader = null;
        stopSyncThread();
        scanTask = null;
        blinkAnimation = null;
    }
}
