/*
 * Counts AdMob retries for one AdManager. isExhausted becomes true after 10 increments. reset sets
 * the count back to 0 when an ad is shown or retries stop.
 */
package com.nd.android.pandareader.bookread.ad;

final class AdRetryCounter
{

    public AdRetryCounter(AdManager admanager)
    {
        super();
        adManager = admanager;
        maxRetries = 10;
        retryCount = 0;
    }

    public final void increment()
    {
        retryCount = 1 + retryCount;
    }

    public final boolean isExhausted()
    {
        return retryCount >= maxRetries;
    }

    public final void reset()
    {
        retryCount = 0;
    }

    final AdManager adManager;
    private int maxRetries;
    private int retryCount;
}
