/*
 * Holds the reporting settings that ReportManager loads and replaces: the config-check schedule
 * (lastReportTime, intervalDays, firstStart, version), the send mode with its interval or limit,
 * the log, realtime and forceSend switches, and the custom config passed to the delegate.
 * shouldReport and getTimeUntilReport convert the day interval into milliseconds counted from
 * lastReportTime. isVersionChanged compares the stored version with the installed one.
 */
package app.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nd.analytics.NdAnalyticsCustomConfig;

/**
 * 上报设置
 */
public class ReportConfig {

    private static final String TAG = ReportConfig.class.getSimpleName();

    /**
     * 取runtime的应用的版本名称
     *
     * @param context Context对象
     * @return AndroidManifest中配置的应用版本名称
     */
    private static String readAppVersion(Context context) {
        // Returns null when the package is not found or has no version name.
        String version = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return version;
    }

    /**
     * 记录的应用版本号
     */
    private String version;
    /**
     * 上次发送的时间点
     */
    private long lastReportTime;
    /**
     * 发送间隔，单位是天
     */
    private int intervalDays;
    /**
     * 是否全部发送
     */
    private boolean forceSend;
    /**
     * Only createDefault sets this to true; the no-argument constructor leaves it false, and there
     * is no setter.
     */
    private boolean firstStart = false;
    // 发送运行报告的频度 {@link ReportType#INTERVAL}按固定间隔发送 {@link ReportType#TOTAL}采用累加方式发送
    private ReportType reportType;
    /**
     * ReportManager uses this as the send interval in minutes in INTERVAL mode, and as the limit
     * passed to setLimit in TOTAL mode.
     */
    private int reportIntervalMinutes;
    private boolean logEnabled = true;
    private NdAnalyticsCustomConfig customConfig;
    private boolean realtimeEnabled = false;

    /**
     * 空构造函数
     */
    public ReportConfig() {
    }

    public static ReportConfig createDefault() {
        ReportConfig options = new ReportConfig();
        // A placeholder version, so isVersionChanged reports a change once the installed app has
        // any other version name.
        options.version = "*null*";
        options.intervalDays = 1;
        options.forceSend = false;
        options.realtimeEnabled = false;
        options.reportType = ReportType.INTERVAL;
        options.reportIntervalMinutes = 24 * 60;
        NdAnalyticsCustomConfig customConfig = new NdAnalyticsCustomConfig();
        customConfig.setConfig(null);
        customConfig.setExtras(0L);
        customConfig.setStatus(NdAnalyticsCustomConfig.CONFIG_STATUS.NULL);
        options.customConfig = customConfig;
        // Because firstStart is true, the first shouldReport call returns true whatever this time
        // is.
        options.lastReportTime = System.currentTimeMillis();
        options.logEnabled = false;
        options.firstStart = true;
        return options;
    }

    public final long getLastReportTime() {
        return lastReportTime;
    }

    public final void setIntervalDays(int intervalDays) {
        this.intervalDays = intervalDays;
    }

    public final void setLastReportTime(long lastReportTime) {
        this.lastReportTime = lastReportTime;
    }

    public final void setReportType(ReportType reportType) {
        this.reportType = reportType;
    }

    public final void setCustomConfig(NdAnalyticsCustomConfig customConfig) {
        this.customConfig = customConfig;
    }

    public final void setVersion(String version) {
        this.version = version;
    }

    public final void setForceSend(boolean forceSend) {
        this.forceSend = forceSend;
    }

    public final boolean isVersionChanged(Context context) {
        String currentVersion = readAppVersion(context);
        AnalyticsManager.debugLog(TAG, "C Version:"
                + (currentVersion == null ? "null" : currentVersion));
        AnalyticsManager.debugLog(TAG, "P Version:"
                + (version == null ? "null" : version));

        // A null installed version never counts as a change; a null stored version counts as
        // changed whenever the installed one is known.
        return currentVersion != null && !(currentVersion.equals(version));
    }

    public final void setReportIntervalMinutes(int reportIntervalMinutes) {
        this.reportIntervalMinutes = reportIntervalMinutes;
    }

    public final void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    /**
     * 当前时间与上次发送的时间已经超过了 intervalDays 时，
     * 认为应该发送，其他情况则不应该发送。
     *
     * @return Flag.
     */
    public final boolean shouldReport() {
        // 之前没有提交过
        if (this.firstStart) {
            return true;
        } else {
            // 判断是否已经到达设置的发送时间
            long currentTime = System.currentTimeMillis();
            // The leading (long) cast keeps the product in long arithmetic; in int, 86,400,000 ms
            // times 25 days would exceed Integer.MAX_VALUE and wrap. Example: with intervalDays 1
            // and the last report 20 hours ago, 72,000,000 < 86,400,000, so no report is due yet.
            long s = (long) 24 * 3600 * 1000 * this.intervalDays;
            return (currentTime - this.lastReportTime) >= s;
        }
    }

    /**
     * 在下一次发送间隔时间
     *
     * @return 剩余发送时间
     */
    public final long getTimeUntilReport() {
        long currentTime = System.currentTimeMillis();
        long s = (long) 24 * 3600 * 1000 * this.intervalDays;
        // Same example: 20 hours after the last report this returns 14,400,000 ms (4 hours), and
        // an overdue report gives 0. firstStart is not checked here.
        long delta = this.lastReportTime + s - currentTime;
        return delta >= 0 ? delta : 0;
    }

    public final void setRealtimeEnabled(boolean realtimeEnabled) {
        this.realtimeEnabled = realtimeEnabled;
    }

    public final int getIntervalDays() {
        return intervalDays;
    }

    public final boolean isForceSend() {
        return forceSend;
    }

    public final ReportType getReportType() {
        return reportType;
    }

    public final int getReportIntervalMinutes() {
        return reportIntervalMinutes;
    }

    public final boolean isLogEnabled() {
        return logEnabled;
    }

    public final boolean isRealtimeEnabled() {
        return realtimeEnabled;
    }

    public final NdAnalyticsCustomConfig getCustomConfig() {
        // Created lazily so that callers such as ReportManager.ensureInitialized never receive
        // null.
        if (customConfig == null) {
            customConfig = new NdAnalyticsCustomConfig();
        }
        return customConfig;
    }

    public final boolean isFirstStart() {
        return firstStart;
    }

    public final String getVersion() {
        return version;
    }
}
