package com.nd.android.smartupdate;

/**
 * Stand-in for the smart-update SDK of the app assistant: receives the answer of an update check.
 */
public interface CallbackListener {

    void a(Response response);
}
