/*
 * Starts a new thread on each call and calls onSuccess there with the given context. Any
 * Throwable, an Error included, is logged and turned into a call to onFailure.
 */
package com.nd.android.pandareader.bookread.ndb.common;

import android.content.Context;

import com.nd.android.pandareaderlib.parser.ndb.Callback;
import com.nd.android.pandareaderlib.util.LogUtils;

/**
 * Runs a callback's work off the UI thread: onSuccess gets the context, and onFailure is called
 * when that throws.
 */
public final class NdbTaskRunner {
    public static void run(final Context context, final Callback callback) {
        new Thread() {
            @Override
            public void run() {
                try {
                    callback.onSuccess(context);
                } catch (Throwable t) {
                    LogUtils.error(t);
                    // onFailure runs on this same background thread, not on the UI thread.
                    callback.onFailure();
                }
            }
        }.start();
    }
}
