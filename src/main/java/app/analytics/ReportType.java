package app.analytics;

/**
 * 发送模式
 */
public enum ReportType {
    /**
     * 累计发送模式。
     */
    TOTAL,
    /**
     * 间隔发送<br>
     * 从上一次的时间进行计时。
     */
    INTERVAL
}
