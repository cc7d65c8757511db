package com.nd.android.smartupdate;

import android.app.Activity;

/**
 * Stand-in for the smart-update SDK of the app assistant (updates handed over to another app).
 * That app and its service cannot be had here: the SDK reports itself not usable, and a check
 * answers with a response that offers nothing, so the app falls back to its own update download.
 */
public class UpdateManager {

    private static UpdateManager instance;

    public static synchronized UpdateManager a() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    /**
     * Whether the SDK can serve this app id: never here.
     */
    public boolean a(Activity activity, String appId) {
        return false;
    }

    public void b() {
    }

    public void c() {
    }

    /**
     * Checks for an update; the answer (kind 0: nothing through the assistant) goes to the listener.
     */
    public void a(Activity activity, CallbackListener listener) {
        if (listener != null) {
            listener.a(new Response());
        }
    }

    /**
     * Starts an update through the assistant; it cannot start, which the callback hears as an end.
     */
    public void a(Activity activity, IUpdateCallback callback) {
        if (callback != null) {
            callback.e();
        }
    }

    public void a(Activity activity, IUpdateCallback progress, IUpdateCallback callback) {
        if (callback != null) {
            callback.e();
        }
    }
}
