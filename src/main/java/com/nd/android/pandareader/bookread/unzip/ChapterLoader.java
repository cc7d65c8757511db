/*
 * Starts opening an NDZ book from Bundle arguments. load runs only on the main thread: it fills a
 * fresh loader and runs ChapterLoadTask off-thread, and the result comes back through
 * LoadResultHandler on the main thread. location picks the outcome: -1 opens the chapter list, -2
 * the first chapter, and any other value opens the named chapter in the viewer chosen by the
 * extract result.
 */
package com.nd.android.pandareader.bookread.unzip;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.ActivityStack;
import com.nd.android.pandareader.util.ReaderUtils;

import java.util.ArrayList;

public final class ChapterLoader {
    /**
     * Activity that called open; LoadResultHandler finishes and clears it once a viewer starts.
     */
    static Activity pendingActivity;

    public static void load(Activity lastActivity, Bundle bundle) {
        if (lastActivity == null) {
            return;
        }

        if (!ReaderUtils.isMainThread()) {
            return;
        }

        // Constructing the loader here builds resultHandler on the main thread, binding it to that
        // looper so LoadResultHandler runs there.
        ChapterLoader loader = new ChapterLoader();
        loader.activity = lastActivity;
        loader.arguments = bundle;
        if (bundle != null) {
            loader.absolutePath = bundle.getString("absolutePath");
            loader.chapterName = bundle.getString("chapterName");
            loader.location = bundle.getLong("location");
            loader.sectOffset = bundle.getInt("sectOffset");
            loader.chapters = bundle.getStringArrayList("chaptersList");
            loader.readMode = bundle.getString("read");
        }

        loader.bookInfo = new BookInfoParser(loader.absolutePath);
        // A chapter-list request is dropped while the list screen is already active.
        if (loader.location == -1 && NDZContents.active) {
            return;
        }

        Activity activity = loader.getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showWaiting(loader.loadTask);
        } else {
            new Thread(loader.loadTask).start();
        }
    }

    public static void open(Activity sender, String bookPath) {
        Bundle args = new Bundle();
        args.putString("absolutePath", bookPath);
        args.putLong("location", -1);
        args.putString("read", "content");
        load(sender, args);
        // Set after load returns, yet the result message is handled later on this same thread, so
        // the handler still sees it.
        pendingActivity = sender;
    }

    private Activity activity;

    Bundle arguments;

    int resultType = 0;

    String absolutePath = null;

    String chapterName = null;

    String readMode = "info";

    long location = 0;

    int sectOffset = 0;

    BookInfoParser bookInfo = null;

    ArrayList chapters = null;

    private Runnable loadTask = new ChapterLoadTask(this);

    Handler resultHandler = new LoadResultHandler(this);

    private ChapterLoader() {
        super();
    }

    final Activity getActivity() {
        if (activity == null) {
            ActivityStack.getInstance();
            // With no explicit activity, falls back to the previous one on the activity stack.
            return ActivityStack.getPrevious();
        } else {
            return activity;
        }
    }
}
