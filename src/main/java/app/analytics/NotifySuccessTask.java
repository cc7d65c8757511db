/*
 * Reports RESULT_SUCCESS to its ReportManager; startSession posts it when no config fetch is due.
 */
package app.analytics;

import com.nd.analytics.NdAnalyticsDelegate.RESULT_CODE;

/**
 * 通知配置确认成功
 */
final class NotifySuccessTask implements Runnable {
    final ReportManager manager;

    NotifySuccessTask(ReportManager reportManager) {
        manager = reportManager;
    }

    @Override
    public final void run() {
        manager.notifyResult(RESULT_CODE.RESULT_SUCCESS);
    }
}
