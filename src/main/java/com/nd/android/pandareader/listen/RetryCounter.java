/*
 * Counts retries against a fixed limit of 2. incrementRetry adds one and logs, isRetryExhausted
 * reports true once the count reaches the limit, and resetRetry returns the count to zero.
 */
package com.nd.android.pandareader.listen;

import com.nd.android.pandareaderlib.util.LogUtils;

final class RetryCounter
{
    final ListenModeController callback;

    private int retryLimit;

    private int retryCount;

    public RetryCounter(ListenModeController callback)
    {
        super();
        this.callback = callback;
        retryLimit = 2;
        retryCount = 0;
    }

    public final void incrementRetry()
    {
        retryCount++;
        LogUtils.error((new StringBuilder("...... XunFei retry count: ")).append(retryCount).toString());
    }

    public final boolean isRetryExhausted()
    {
        // For example, after two incrementRetry calls the count of 2 is at least the limit of 2,
        // so this returns true.
        return retryCount >= retryLimit;
    }

    public final void resetRetry()
    {
        retryCount = 0;
        LogUtils.error("...... Reset XunFei retry count!");
    }
}
