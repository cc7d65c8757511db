/*
 * Full-screen waiting activity started in a new task. start() packs optional params and the
 * isOneTime flag into the intent. onCreate marks waiting and, if enabled, starts a thread that
 * sends message 0 to the static WaitHandler once in one-time mode, or every interval until
 * onDestroy sets destroyed. When disabled at creation, it re-enables and finishes at once. The
 * static enabled, interval and waiting fields are shared by every instance, and onDestroy clears
 * waiting and restores enabled.
 */
package com.nd.android.pandareader.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.nd.android.pandareader.bookshelf.BookShelfActivity;
import com.nd.android.pandareader.bookshelf.synchro.SynchroManager;
import com.nd.android.pandareader.browser.filebrowser.FileBrowser;
import com.nd.android.pandareader.home.RepeatNotificationCanceller;
import com.nd.android.pandareader.util.file.FileNameUtil;
import com.nd.android.pandareader_ssj.R;

public class Wait extends Activity {
    
    /**
     * Cleared by disable() or the Back key; restored to true by a disabled onCreate and by
     * onDestroy.
     */
    static boolean enabled = true;
    /**
     * Sleep between repeated messages; a nonzero "param_interval" extra overwrites it, and being
     * static the new value also holds for later screens.
     */
    static int interval = 500;
    static Handler handler = new WaitHandler();

    /** True while a waiting screen is open. */
    private static boolean waiting;
    
    
    boolean oneTime = false;
    
    /**
     * Volatile so the worker thread sees the write made in onDestroy on the UI thread.
     */
    private volatile boolean destroyed = false;
    
    /**
     * 使用应用Context创建，通过intent.newtask标记.
     * @param context Context
     */
    public static void start(Context context) {
        start(context, null, false);
    }
    
    public static void start(Context context, Bundle params, boolean isOneTime) {
        if (context != null) {
            Intent intent = new Intent(context, Wait.class);
            // Empty bundles are skipped; "isOneTime" is always added.
            if (params != null && !params.isEmpty()) {
                intent.putExtras(params);
            }
            intent.putExtra("isOneTime", isOneTime);
            // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application context,
            // start this activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
    
    /**
     * The task starts on a new thread right after the start request, without waiting for the
     * screen to appear; this method does not close the screen when the task ends.
     */
    public static void startWithTask(Context context, final Runnable task) {
        start(context, null, false);
        new Thread() {
            public void run() {
                task.run();
            };
        }.start();
    }
    
    /** Runs the task behind the waiting screen, as startWithTask does. */
    public static void execute(Activity activity, Runnable task) {
        startWithTask(activity, task);
    }
    
    public static boolean isWaiting() {
        return waiting;
    }
    
    public static boolean isEnabled() {
        return enabled;
    }
    
    public static void disable() {
        enabled = false;
    }
    
    @Override
    public void finish() {
        super.finish();        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.waiting_layout);
        waiting = true;
        setProgressBarVisibility(true);
                
        oneTime = getIntent().getBooleanExtra("isOneTime", false);
        
        // getInt returns 0 for a missing key, so 0 means keep the current interval.
        if (getIntent().getExtras() != null && getIntent().getExtras().getInt("param_interval") != 0) {
            interval = getIntent().getExtras().getInt("param_interval");
        }
        
        if (enabled) {
            new Thread() {
                public void run() {
                    while (!destroyed) {
                        // One-time mode sends a single message and leaves the loop. Example: in
                        // repeat mode with interval 500, a message goes out about every 500 ms
                        // until onDestroy.
                        if (oneTime) {
                            handler.sendEmptyMessage(0);
                            break;
                        }
                        // In repeat mode the loop runs until the activity is destroyed; an interrupt
                        // only skips one sleep.
                        try {
                            handler.sendEmptyMessage(0);
                            Thread.sleep(interval);
                        } catch (InterruptedException e) { 
                        } 
                    }
                };
            }.start();
        } else {
            // A screen started while disabled closes at once and re-arms the flag, so the next
            // start shows normally.
            enabled = true;
            finish();
        }
    }
    
     
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loop sees this after its current sleep and stops.
        destroyed = true;
        waiting = false;
        enabled = true;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling super.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            ActivityStack.getInstance();
            // 返回到文件浏览器或书架时的处理
            if ((ActivityStack.getPrevious() instanceof FileBrowser) || (ActivityStack.getPrevious() instanceof BookShelfActivity)) {
                if ((SynchroManager.loadSynchroSettings().isEnabled() && SynchroManager.isAutoSyncOn()) || SynchroManager.getSyncProgress() == 1) {
                    SynchroManager.getShelfLoader().refresh();
                    SynchroManager.resetSyncAndNotify();
                } else if (FileNameUtil.isRunning()) {
                    FileNameUtil.stop();
                    break;
                }
            }
            // Clearing the flag makes the next Wait screen finish at once; the running loop does
            // not read it.
            enabled = false;
            break;
        } 
        return false;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Cancels the repeat notification each time this screen comes to the front.
        RepeatNotificationCanceller.cancelRepeatNotification();
    }
}
