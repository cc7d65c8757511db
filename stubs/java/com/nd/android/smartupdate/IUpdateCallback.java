package com.nd.android.smartupdate;

/**
 * Stand-in for the smart-update SDK of the app assistant: progress of an update it runs.
 */
public interface IUpdateCallback {

    void a();

    void b();

    void c();

    void d();

    void e();

    /**
     * Bytes done out of the total.
     */
    void a(long completed, long total);
}
